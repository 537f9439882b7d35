/*
 * Builds service proxies whose methods turn into calls. The first invocation of a method parses
 * its annotations into a cached ServiceMethod, and each invocation wraps the arguments in a
 * RealCall handed to the chosen call adapter. When a RealCall executes, it builds its Request2
 * once, then passes it down a RealChain of the configured interceptors, with one RequestCallback
 * shared by every step. Converter and adapter factories are tried in list order, and the first
 * non-null answer wins.
 */
package com.bytedance.retrofit2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import unnamed.HttpCaller;
import unnamed.Interceptor2;
import unnamed.RequestBody3;
import unnamed.RequestInterceptor;
import unnamed.ResponseBody;

/**
 * Turns a service interface into calls: each method's annotations say how its arguments build a
 * {@code Request2}; the call runs the interceptors, then the raw client given by the caller factory.
 */
public final class Retrofit {
    /**
     * Keyed by the reflected Method, so annotation parsing and factory lookup happen once per
     * method, not once per call.
     */
    private final Map<Method, ServiceMethod<?>> serviceMethodCache = new ConcurrentHashMap<>();
    final String baseUrl;
    final HttpCaller.CallerFactory callerFactory;
    final List<Interceptor2> interceptors;
    final RequestInterceptor requestInterceptor;
    final List<Converter.Factory> converterFactories;
    final List<CallAdapter.Factory> adapterFactories;
    final Executor callbackExecutor;

    Retrofit(Builder b) {
        this.baseUrl = b.baseUrl;
        this.callerFactory = b.callerFactory;
        // Copying makes the list independent of later builder changes and read-only for calls.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(b.interceptors));
        this.requestInterceptor = b.requestInterceptor;
        List<Converter.Factory> converters = new ArrayList<>();
        // DefaultConverterFactory goes first, so user converters are only asked about types it
        // declines.
        converters.add(new DefaultConverterFactory());
        converters.addAll(b.converterFactories);
        this.converterFactories = Collections.unmodifiableList(converters);
        List<CallAdapter.Factory> adapters = new ArrayList<>(b.adapterFactories);
        // The platform adapter goes last, as the fallback behind any user adapters; it receives
        // the builder's executor even when none was set.
        adapters.add(Platform.getPlatform().createCallAdapterFactory(b.callbackExecutor));
        this.adapterFactories = Collections.unmodifiableList(adapters);
        this.callbackExecutor = b.callbackExecutor;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) throw new IllegalArgumentException("API declarations must be interfaces.");
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode and toString are answered by the handler itself instead
                        // of building a request.
                        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                        ServiceMethod<Object> serviceMethod = (ServiceMethod<Object>) loadServiceMethod(method);
                        // Each invocation makes a fresh RealCall, so calls from the same method
                        // share nothing but the parsed ServiceMethod.
                        return serviceMethod.callAdapter.adapt(new RealCall<>(serviceMethod, args));
                    }
                });
    }

    ServiceMethod<?> loadServiceMethod(Method method) {
        ServiceMethod<?> result = serviceMethodCache.get(method);
        // The get-then-put is not atomic: two threads that miss at once may each parse the method,
        // and the last put is kept. Annotation errors surface here, on the first invocation,
        // rather than in create.
        if (result == null) {
            result = new ServiceMethod<>(this, method);
            serviceMethodCache.put(method, result);
        }
        return result;
    }

    CallAdapter<?> callAdapter(Type returnType, Annotation[] annotations) {
        // User factories are asked before the platform one, and the first non-null adapter is
        // used.
        for (CallAdapter.Factory f : adapterFactories) {
            CallAdapter<?> adapter = f.get(returnType, annotations, this);
            if (adapter != null) return adapter;
        }
        throw new IllegalArgumentException("Could not locate call adapter for " + returnType);
    }

    @SuppressWarnings("unchecked")
    <T> Converter<ResponseBody, T> responseBodyConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory f : converterFactories) {
            Converter<ResponseBody, ?> c = f.responseBodyConverter(type, annotations, this);
            if (c != null) return (Converter<ResponseBody, T>) c;
        }
        throw new IllegalArgumentException("Could not locate ResponseBody converter for " + type);
    }

    @SuppressWarnings("unchecked")
    <T> Converter<T, RequestBody3> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations) {
        for (Converter.Factory f : converterFactories) {
            Converter<?, RequestBody3> c = f.requestBodyConverter(type, annotations, methodAnnotations, this);
            if (c != null) return (Converter<T, RequestBody3>) c;
        }
        throw new IllegalArgumentException("Could not locate RequestBody converter for " + type);
    }

    public static final class Builder {
        String baseUrl;
        HttpCaller.CallerFactory callerFactory;
        final List<Interceptor2> interceptors = new ArrayList<>();
        RequestInterceptor requestInterceptor;
        final List<Converter.Factory> converterFactories = new ArrayList<>();
        final List<CallAdapter.Factory> adapterFactories = new ArrayList<>();
        Executor callbackExecutor;

        public Builder baseUrl(String baseUrl) {
            if (baseUrl == null) throw new NullPointerException("baseUrl == null");
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder callerFactory(HttpCaller.CallerFactory factory) {
            this.callerFactory = factory;
            return this;
        }

        public Builder addInterceptor(Interceptor2 interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder requestInterceptor(RequestInterceptor interceptor) {
            this.requestInterceptor = interceptor;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            adapterFactories.add(factory);
            return this;
        }

        public Builder callbackExecutor(Executor executor) {
            this.callbackExecutor = executor;
            return this;
        }

        public Retrofit build() {
            // Base URL and caller factory are required; the other settings are optional, and the
            // interceptor list may be empty.
            if (baseUrl == null) throw new IllegalStateException("Base URL required.");
            if (callerFactory == null) throw new IllegalStateException("Caller factory required.");
            return new Retrofit(this);
        }
    }

    /** One execution of a service method: runs the interceptors, the last being {@link HttpCall}. */
    static final class RealCall<T> implements Call2<T> {
        private final ServiceMethod<T> serviceMethod;
        private final Object[] args;
        private volatile HttpCall<T> serverCall;
        private volatile boolean canceled;
        private unnamed.Request2 request;

        RealCall(ServiceMethod<T> serviceMethod, Object[] args) {
            this.serviceMethod = serviceMethod;
            this.args = args;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Response<T> execute() throws Exception {
            // The request is built once and reused by later executes, but each execute gets a new
            // HttpCall and a new RequestCallback.
            unnamed.Request2 req = request();
            serverCall = new HttpCall<>(serviceMethod);
            // cancel may have run before serverCall existed. Because both fields are volatile,
            // either this check sees canceled or cancel sees the new call, so at least one side
            // stops it.
            if (canceled) serverCall.cancel();
            // Copying leaves the retrofit's shared interceptor list unchanged while the HttpCall
            // is appended for this execution only.
            List<Interceptor2> chain = new ArrayList<>(serviceMethod.retrofit.interceptors);
            chain.add(serverCall);
            RequestCallback metrics = new RequestCallback();
            return (Response<T>) new RealChain(chain, 0, req, metrics).proceed(req);
        }

        @Override
        public void cancel() {
            canceled = true;
            HttpCall<T> call = serverCall;
            if (call != null) call.cancel();
        }

        @Override
        public synchronized unnamed.Request2 request() {
            // Synchronized so concurrent callers build the request once. A failed build is not
            // cached and is retried on the next call, with toRequest's IOException rethrown
            // unchecked.
            if (request == null) {
                try {
                    request = serviceMethod.toRequest(args);
                } catch (java.io.IOException e) {
                    throw new RuntimeException("Unable to create request.", e);
                }
            }
            return request;
        }

        @Override
        public Call2<T> copy() {
            // The copy starts uncanceled and without the cached request, so it rebuilds from the
            // same arguments.
            return new RealCall<>(serviceMethod, args);
        }

        @Override
        public Object clone() {
            return copy();
        }
    }

    /**
     * Each chain object points at the interceptor to run next; proceed hands that interceptor a
     * chain one step further along.
     */
    static final class RealChain implements Interceptor2.Chain {
        private final List<Interceptor2> interceptors;
        private final int index;
        private final unnamed.Request2 request;
        private final RequestCallback metrics;

        RealChain(List<Interceptor2> interceptors, int index, unnamed.Request2 request, RequestCallback metrics) {
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
            this.metrics = metrics;
        }

        @Override
        public unnamed.Request2 request() {
            return request;
        }

        @Override
        public Response<?> proceed(unnamed.Request2 request) throws Exception {
            // With interceptors [A, B, HttpCall], A receives index 1, B index 2 and HttpCall index
            // 3. If HttpCall called proceed, 3 >= 3 would fail, so the terminal step must not
            // proceed.
            if (index >= interceptors.size()) throw new AssertionError();
            // The request an interceptor passes in replaces the previous one for all later steps,
            // while metrics stays the same object.
            return interceptors.get(index).intercept(new RealChain(interceptors, index + 1, request, metrics));
        }

        @Override
        public RequestCallback metrics() {
            return metrics;
        }
    }
}
