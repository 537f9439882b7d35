package com.ss.android.token;

import java.util.List;
import java.util.Map;

/**
 * Pairs the request-side header supply with the response-side header handling for the same url.
 */
public interface HeaderHook {
    /**
     * Handles the headers of a response.
     *
     * @param url     request url
     * @param headers the response headers, may be null
     **/
    void handleResponseHeaders(String url, List<KeyValuePair> headers);

    /**
     * Get the custom header on request
     *
     * @param url the request url
     * @return the headers to add to the request, or null
     **/
    Map<String, String> buildHeaders(String url);
}
