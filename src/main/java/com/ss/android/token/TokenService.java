/*
 * Declares what the token SDK calls on the host: requests, token storage, login state, context and
 * passport host. postRequest returns nothing; its outcome arrives only through ResponseCallback,
 * with onSuccess or onFailure carrying an ApiResponse.
 */
package com.ss.android.token;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * What the token SDK needs from the host's account SDK: its requests, login state and passport host.
 */
public interface TokenService {
    /** POST to url (query added); with requestHeaders the token headers go along. */
    void postRequest(String url, Map<String, String> headers, Map<String, String> query, boolean requestHeaders,
                     ResponseCallback callback);

    void postJson(String url, JSONObject json);

    void storeToken(String key, String value);

    boolean isLogin();

    Context getContext();

    /** The passport host name. */
    String getHost();

    interface ResponseCallback {
        void onSuccess(ApiResponse response);

        void onFailure(ApiResponse response);
    }

    /** One passport response: HTTP status, its "data" JSON, error message and detail. */
    class ApiResponse {
        public int statusCode;
        public JSONObject json;
        public String errorMessage;
        public String detail;

        public ApiResponse(int statusCode, JSONObject json, String errorMessage, String detail) {
            this.statusCode = statusCode;
            this.json = json;
            this.errorMessage = errorMessage;
            this.detail = detail;
        }
    }
}
