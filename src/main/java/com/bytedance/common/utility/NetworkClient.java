/*
 * Holds one app-wide client in a volatile field, so a client set on one thread is seen by all of
 * them.
 */
package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * The string-in, string-out HTTP client the SDKs use for simple GET and POST requests. The app sets
 * its implementation at start ({@link #setDefault}); until then requests fail.
 */
public abstract class NetworkClient {
    private static volatile NetworkClient sDefault;

    /** Per-request options a caller passes along with the request. */
    public static class ResponseCallback {
        /** Whether the common parameters are added to the request's url. */
        public boolean addCommonParams;
    }

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }

    public static NetworkClient getDefault() {
        NetworkClient client = sDefault;
        // The fallback is not stored: each call made while no default is set gets a new
        // StubHttpClient, and a later setDefault takes effect on the next call.
        return client != null ? client : new StubHttpClient();
    }

    public abstract String get(String url, Map<String, String> headers, ResponseCallback callback) throws Exception;

    /**
     * Form parameters go as name-value pairs, while the overload below sends raw bytes; both posts
     * report failure through ResponseCodeException, while get may throw any Exception.
     */
    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> headers,
                                ResponseCallback callback) throws ResponseCodeException;

    public abstract String post(String url, byte[] data, Map<String, String> headers, ResponseCallback callback)
            throws ResponseCodeException;
}
