/*
 * Adapts Call2 return types by wrapping each call in an ExecutorCall that holds a callback
 * executor alongside the original call. get accepts only return types whose raw type is Call2,
 * reports their parameter's upper bound as the response type, and returns null for any other type.
 * ExecutorCall forwards execute, cancel and request straight to the wrapped call.
 */
package com.bytedance.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import unnamed.Request2;

final class ExecutorCallAdapterFactory extends CallAdapter.Factory {
    final Executor callbackExecutor;

    ExecutorCallAdapterFactory(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public CallAdapter<Call2<?>> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Call2.class) {
            return null;
        }
        final Type responseType = Utils.getParameterUpperBound(returnType);

        return new CallAdapter<Call2<?>>() {

            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <R> Call2<R> adapt(Call2<R> call) {
                return new ExecutorCall<>(callbackExecutor, call);
            }

        };
    }

    static final class ExecutorCall<T> implements Call2<T> {
        final Executor callbackExecutor;
        final Call2<T> delegate;

        ExecutorCall(Executor callbackExecutor, Call2<T> delegate) {
            this.callbackExecutor = callbackExecutor;
            this.delegate = delegate;
        }

        @Override
        public Response<T> execute() throws Exception {
            return delegate.execute();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public Request2 request() {
            return delegate.request();
        }

        @Override
        public Call2<T> copy() {
            // Copies the wrapped call and wraps it again with the same executor, so the copy stays
            // an ExecutorCall; clone defers to copy rather than Object.clone.
            return new ExecutorCall<>(callbackExecutor, delegate.copy());
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }
    }
}
