/*
 * Immutable result of one call. The two factories check the raw response's success flag, so at
 * most one of the converted body and the raw error body is ever set.
 */
package com.bytedance.retrofit2;

import java.util.List;

import unnamed.Header3;
import unnamed.HttpResponse3;
import unnamed.ResponseBody;

/**
 * The outcome of a {@link Call2}: the raw response, and either the converted body (2xx) or the
 * unconverted error body.
 */
public final class Response<T> {
    private final HttpResponse3 rawResponse;
    private final T body;
    private final ResponseBody errorBody;

    private Response(HttpResponse3 rawResponse, T body, ResponseBody errorBody) {
        this.rawResponse = rawResponse;
        this.body = body;
        this.errorBody = errorBody;
    }

    public static <T> Response<T> success(T body, HttpResponse3 rawResponse) {
        if (rawResponse == null) throw new NullPointerException("rawResponse == null");
        // success requires a successful raw response and error requires a failed one, so
        // isSuccessful always tells which of body and errorBody may be filled; either may still be
        // null.
        if (!rawResponse.isSuccessful()) throw new IllegalArgumentException("rawResponse must be successful response");
        return new Response<>(rawResponse, body, null);
    }

    public static <T> Response<T> error(ResponseBody body, HttpResponse3 rawResponse) {
        if (rawResponse == null) throw new NullPointerException("rawResponse == null");
        if (rawResponse.isSuccessful()) throw new IllegalArgumentException("rawResponse should not be successful response");
        return new Response<>(rawResponse, null, body);
    }

    public HttpResponse3 raw() {
        return rawResponse;
    }

    /**
     * code, headers and isSuccessful are read from the raw response on each call rather than
     * stored.
     */
    public int code() {
        return rawResponse.getStatusCode();
    }

    public List<Header3> headers() {
        return rawResponse.getHeaders();
    }

    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }

    public T body() {
        return body;
    }

    public ResponseBody errorBody() {
        return errorBody;
    }
}
