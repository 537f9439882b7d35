/*
 * Runs one HTTP exchange for a ServiceMethod as an Interceptor2 step and turns the reply into a
 * typed Response. intercept first marks the call executed and lets the service method's
 * interceptor answer. Otherwise it creates and executes a raw call from the call factory and lets
 * the interceptor replace the reply. It then parses the result, recording timings into the chain's
 * RequestCallback when one is present. cancel can arrive from another thread, so the flags and
 * rawCall are volatile.
 */
package com.bytedance.retrofit2;

import android.os.SystemClock;

import java.io.IOException;

import unnamed.HttpResponse3;
import unnamed.Interceptor2;
import unnamed.Request2;
import unnamed.ResponseBody;

public class HttpCall<T> implements Interceptor2 {

    private final ServiceMethod<T> retrofit;

    private volatile boolean executed;
    private volatile boolean canceled;
    /**
     * Set when creating or waiting on the raw call fails; a later run after resetExecuted rethrows
     * it instead of trying again.
     */
    private Throwable failure;
    private volatile unnamed.HttpCall rawCall;

    private Request2 originalRequest;
    private volatile long timeoutMillis;

    public HttpCall(ServiceMethod<T> retrofit) {
        this.retrofit = retrofit;
    }

    @Override
    public Response intercept(Chain chain) throws Exception {
        RequestCallback metrics = chain.metrics();
        if (null != metrics) metrics.startTime = System.currentTimeMillis();
        Long start = SystemClock.uptimeMillis();
        // 1. fetch params
        originalRequest = chain.request();

        // Checking and setting under one lock lets only one thread run this instance;
        // resetExecuted clears the flag under the same lock.
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;
        }

        // A stored IOException is rethrown as is, and any other stored failure is wrapped in
        // Exception.
        if (failure != null) {
            if (failure instanceof IOException) {
                throw (IOException) failure;
            } else {
                throw new Exception(failure);
            }
        }

        // 2. let the interceptor answer the request first
        originalRequest.setCallback(metrics);

        HttpResponse3 httpResponse = null;
        if (retrofit.interceptor != null) {
            if (null != metrics)
                metrics.requestTimings.put("CallServerInterceptor",
                        SystemClock.uptimeMillis() - start);
            // A non-null reply here skips the network call entirely.
            httpResponse = retrofit.interceptor.intercept(originalRequest);
        }

        // 3. execute the call
        if (httpResponse == null) {
            try {
                rawCall = createRawCall(null, originalRequest);
                // When timeoutMillis is above zero, the raw call is waited on for that many
                // milliseconds.
                if (timeoutMillis > 0) rawCall.waitFor(timeoutMillis);
            } catch (IOException | RuntimeException e) {
                failure = e;
                throw e;
            } catch (Throwable ee) {
                failure = ee;
                if (ee instanceof Exception) {
                    throw (Exception) ee;
                }
                throw new Exception(ee);
            }

            // Covers a cancel that arrived before rawCall was assigned, which cancel() could not
            // reach.
            if (canceled) rawCall.cancel();

            if (null != metrics)
                metrics.requestTimings.put("CallServerInterceptor",
                        SystemClock.uptimeMillis() - start);
            httpResponse = executeRawCall(rawCall, metrics);
            if (retrofit.interceptor != null) {
                HttpResponse3 ssResponse3 = retrofit.interceptor.intercept(originalRequest, httpResponse);
                // A null result from the interceptor keeps the network reply.
                if (ssResponse3 != null) httpResponse = ssResponse3;
            }
        }

        // 4. convert the response
        long convertBegin = SystemClock.uptimeMillis();
        Response<T> response = parseResponse(httpResponse, metrics);
        if (null != metrics) metrics.responseTimings.put("CallServerInterceptor",
                SystemClock.uptimeMillis() - convertBegin);

        return response;
    }

    private unnamed.HttpCall createRawCall(Callback callback, Request2 request2)
            throws IOException {
        return retrofit.callFactoryProvider.create().execute(request2);
    }

    private HttpResponse3 executeRawCall(unnamed.HttpCall call, RequestCallback metrics) throws IOException {
        if (metrics != null) metrics.executeStartTime = SystemClock.uptimeMillis();
        return call.execute();
    }


    Response<T> parseResponse(HttpResponse3 httpResponse3, RequestCallback metrics) throws
            IOException {
        // A status outside 200–299 gives an error Response with the raw body unconverted, and 204
        // or 205 gives a success with a null body. For example, 404 gives an error, 204 gives
        // success(null), and 200 gives a body converted by the service method.
        if (httpResponse3 == null) {
            throw new IOException("SsResponse is null");
        }
        ResponseBody rawBody = httpResponse3.getBody();

        int code = httpResponse3.getStatusCode();

        if (code < 200 || code >= 300) {
            return Response.error(rawBody, httpResponse3);
        }

        if (code == 204 || code == 205) {
            return Response.success(null, httpResponse3);
        }

        try {
            if (null != metrics) metrics.convertStartTime = SystemClock.uptimeMillis();
            T body = this.retrofit.toResponse(rawBody);
            if (null != metrics) metrics.convertEndTime = SystemClock.uptimeMillis();
            return Response.success(body, httpResponse3);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public Request2 request() {
        return originalRequest;
    }

    public synchronized void resetExecuted() {
        executed = false;
    }


    public void cancel() {
        // The flag is set before rawCall is read, so a raw call created afterwards is cancelled
        // inside intercept.
        canceled = true;
        if (rawCall != null) {
            rawCall.cancel();
        }
    }
}
