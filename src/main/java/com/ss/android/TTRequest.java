/*
 * Immutable record of a request's method, url and headers; it keeps the given header list itself,
 * not a copy, and has no getters.
 */
package com.ss.android;

import java.util.List;

/**
 * A sent request as the account SDK records it with its response: method, url and headers.
 */
public final class TTRequest {
    private final String method;
    private final String url;
    private final List<NameValuePair> headers;

    public TTRequest(String method, String url, List<NameValuePair> headers) {
        this.method = method;
        this.url = url;
        this.headers = headers;
    }
}
