/*
 * Holds the result of one network call: body, status code, headers and redirect URL are fixed at
 * construction, while the request that produced it can be attached afterwards.
 */
package com.ss.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network response when requested
 */
public final class NetworkResponse2 {
    private final String body;
    private final int statusCode;
    private final List<NameValuePair> headers;
    private final String redirectUrl;
    /**
     * The only mutable field; stays null until setTtRequest is called.
     */
    private TTRequest ttRequest;

    public NetworkResponse2(String body, int statusCode, List<NameValuePair> headers, String redirectUrl) {
        this.body = body;
        this.statusCode = statusCode;
        // The caller's list is copied, so later edits to it are not seen; a null list throws here.
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        this.redirectUrl = redirectUrl;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /** The request this answers (method, url, headers as sent). */
    public void setTtRequest(TTRequest request) {
        ttRequest = request;
    }
}
