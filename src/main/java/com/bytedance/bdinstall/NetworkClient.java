/*
 * Declares the app's HTTP transport: form posts, byte posts with a content type or a header map,
 * and a byte exchange that throws ResponseException. Two static helpers post a JSON body. One goes
 * through a supplied client; the other opens its own HttpURLConnection. Both log I/O failures
 * through Logger2 and return null instead of throwing them.
 */
package com.bytedance.bdinstall;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface NetworkClient {

    String post(String url, Map<String, String> params) throws Exception;

    String postBytesWithType(String url, byte[] data, String type) throws Exception;

    String postBytesWithHeaders(String url, byte[] postData, Map<String, String> headers)
            throws Exception;

    byte[] sendBytes(String url, byte[] postData, Map<String, String> headers)
            throws ResponseException;

    /** POSTs the JSON body through the app's client; the JSON reply, or null when it fails. */
    static JSONObject post(NetworkClient client, String url, JSONObject body, Map<String, String> headers,
            String cookies) {
        // Copies the caller's headers so adding Content-Type and Cookie leaves the caller's map
        // unchanged. The copy sits outside the try, so null headers throw NullPointerException
        // here instead of returning null.
        Map<String, String> all = new java.util.HashMap<>(headers);
        // Set after the copy, so it replaces any Content-Type the caller passed.
        all.put("Content-Type", "application/json; charset=utf-8");
        if (cookies != null) {
            all.put("Cookie", cookies);
        }
        try {
            String reply = client.postBytesWithHeaders(url, body.toString().getBytes(StandardCharsets.UTF_8), all);
            // A null or empty reply gives null. A reply that is not valid JSON throws inside the
            // try, is logged and also ends as null.
            return reply == null || reply.isEmpty() ? null : new JSONObject(reply);
        } catch (Exception e) {
            Logger2.error("post " + url + " failed", e);
            return null;
        }
    }

    /**
     * POSTs the JSON body (with the given headers and cookies) and returns the JSON reply, or null
     * when the request fails or the server answers other than 200. hasIds says the device asks
     * again with ids it already holds; the request is the same either way.
     */
    static JSONObject post(Context context, String url, JSONObject body, Map<String, String> headers,
            String cookies, boolean hasIds) throws JSONException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                // Set before the caller's headers, so a caller's Content-Type overrides this one;
                // the client-based overload does the reverse.
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        c.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                if (cookies != null) {
                    c.setRequestProperty("Cookie", cookies);
                }
                // The body is written and the stream closed before the status is read, which is
                // what sends the request.
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200, including other 2xx codes such as 201 or 204, returns
                // null without reading the body.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream res = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[4096];
                    // Copies the reply 4096 bytes at a time until read reports end of stream.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        res.write(buf, 0, n);
                    }
                }
                // Malformed JSON throws JSONException out of the method, because only IOException
                // is caught below.
                return new JSONObject(res.toString("UTF-8"));
            } finally {
                // Runs on every path, including the early null return for a non-200 status.
                c.disconnect();
            }
        } catch (java.io.IOException e) {
            Logger2.error("post " + url + " failed", e);
            return null;
        }
    }
}
