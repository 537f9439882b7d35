/*
 * Supplies the shared pass-through call adapter. For a return type whose raw type is Call2, it
 * reports the parameter's upper bound as the response type and returns each call unchanged. Any
 * other return type gets null.
 */
package com.bytedance.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

final class ResponseCallAdapterFactory extends CallAdapter.Factory {
    static final CallAdapter.Factory INSTANCE = new ResponseCallAdapterFactory();

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Call2.class) {
            return null;
        }
        final Type responseType = Utils.getParameterUpperBound(returnType);
        return new CallAdapter<Object>() {

            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <R> Call2<R> adapt(Call2<R> call) {
                return call;
            }
        };
    }
}
