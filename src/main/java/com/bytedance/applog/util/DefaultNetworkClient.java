/*
 * HTTP transport that routes every NetworkClient call into one POST helper. The helper opens a
 * connection, applies the instance's timeout to both connect and read, writes the body, and
 * returns the raw reply bytes when the status is 200. The public methods differ only in how they
 * build the body and headers: a form-encoded map, bytes with a content type, or bytes with caller
 * headers. The string variants decode the reply as UTF-8.
 */
package com.bytedance.applog.util;

import android.net.Uri;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.bdinstall.NetworkClient;
import com.bytedance.bdinstall.ResponseException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The instance's transport when the config gives none: plain POSTs (with the instance's timeout)
 * through HttpURLConnection.
 */
public class DefaultNetworkClient implements NetworkClient {
    private final AppLogInstance appLog;

    public DefaultNetworkClient(AppLogInstance appLog) {
        this.appLog = appLog;
    }

    @Override
    public String post(String url, Map<String, String> params) throws Exception {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.appendQueryParameter(e.getKey(), e.getValue());
        }
        // getEncodedQuery gives null when no parameter was appended, so an empty map sends a
        // zero-length body instead of failing.
        String body = form.build().getEncodedQuery();
        return new String(send(url, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded", null), StandardCharsets.UTF_8);
    }

    @Override
    public String postBytesWithType(String url, byte[] data, String type) throws Exception {
        return new String(send(url, data, type, null), StandardCharsets.UTF_8);
    }

    @Override
    public String postBytesWithHeaders(String url, byte[] postData, Map<String, String> headers) throws Exception {
        return new String(send(url, postData, null, headers), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] sendBytes(String url, byte[] postData, Map<String, String> headers) throws ResponseException {
        // A failure other than an HTTP status, such as a timeout or an I/O error, is wrapped with
        // code -1 so callers handle one exception type; a status error passes through with its own
        // code.
        try {
            return send(url, postData, null, headers);
        } catch (ResponseException e) {
            throw e;
        } catch (Exception e) {
            throw new ResponseException(-1, e);
        }
    }

    private byte[] send(String url, byte[] data, String type, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            // One value, taken as milliseconds, is used for both the connect timeout and the read
            // timeout.
            int timeout = (int) appLog.getTimeout();
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The content type is set only when the caller gives one; callers of the header
            // variants can set Content-Type in their own map.
            if (type != null) {
                c.setRequestProperty("Content-Type", type);
            }
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    c.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            // Any status other than 200, including other 2xx codes, raises a ResponseException
            // carrying that status.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ResponseException(c.getResponseCode(), "HTTP " + c.getResponseCode());
            }
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                // Copies until read returns -1 at the end of the stream; the whole reply is
                // buffered in memory.
                for (int n; (n = in.read(buf)) > 0; ) {
                    res.write(buf, 0, n);
                }
            }
            return res.toByteArray();
        } finally {
            // Runs on every path, success or exception, so the connection is always released.
            c.disconnect();
        }
    }
}
