/*
 * Adapts a Call2 into a value of type T for callers, and reports the body type it expects; Factory
 * chooses an adapter from a method's return type, annotations and Retrofit instance.
 */
package com.bytedance.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface CallAdapter<T> {

    Type responseType();

    <R> T adapt(Call2<R> call);

    abstract class Factory {
        public abstract CallAdapter<?> get(Type returnType, Annotation[] annotations,
                                           Retrofit retrofit);

        protected static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }
    }
}
