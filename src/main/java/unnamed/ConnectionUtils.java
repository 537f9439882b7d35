/*
 * Static steps that a concurrent request runs for each host over HttpURLConnection. openConnection
 * applies timeouts and headers, sendRequest writes the body and gets the status, and
 * readResponseBytes checks the status and reads the body. collectStats and releaseConnection then
 * finish up, and reportError records failures. Each step writes into the shared RequestItem (url,
 * byte count, times, error), which is the state these methods pass along.
 */
package unnamed;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.retrofit2.RequestCallback;
import com.bytedance.ttnet.TTNetInit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection steps of a concurrent request: open, send, read, report.
 */
final class ConnectionUtils {
    private ConnectionUtils() {
    }

    static HttpURLConnection openConnection(String url, Request2 request, RequestItem info, long throttleSpeed)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Defaults come from HeaderRuleMatcher; a RequestParams2 tag overrides each one only with
        // a positive value, cast from long to int.
        int connectTimeout = HeaderRuleMatcher.getDefaultConnectTimeout();
        int readTimeout = HeaderRuleMatcher.getDefaultReadTimeout();
        if (request.getTag() instanceof RequestParams2) {
            RequestParams2 params = (RequestParams2) request.getTag();
            if (params.connectTimeout > 0) connectTimeout = (int) params.connectTimeout;
            if (params.readTimeout > 0) readTimeout = (int) params.readTimeout;
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(request.getMethod());
        for (Header3 h : request.getHeaders()) {
            // Headers with a null name or value are skipped; addRequestProperty keeps repeats of a
            // name instead of replacing them.
            if (h.getName() != null && h.getValue() != null) connection.addRequestProperty(h.getName(), h.getValue());
        }
        info.url = url;
        return connection;
    }

    /** Writes the request's body, if any, and returns the response status. */
    static int sendRequest(Request2 request, HttpURLConnection connection) throws IOException {
        RequestBody3 body = request.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            // The body's content type replaces any Content-Type header set earlier; a negative
            // length leaves the connection's default buffering instead of fixed-length streaming.
            if (body.contentType() != null) connection.setRequestProperty("Content-Type", body.contentType());
            if (body.length() >= 0) connection.setFixedLengthStreamingMode(body.length());
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
        }
        // When no body was written, this call also sends the request.
        return connection.getResponseCode();
    }

    /**
     * The server asked for verification (bdturing-verify) and the registered header rules passed:
     * the request is sent once more.
     */
    static boolean needsRetry(HttpURLConnection connection, RequestItem info, int statusCode) {
        // A null connection or an already finished item never retries; otherwise a retry needs the
        // verify header and no matching header rule.
        if (connection == null || info.finished) return false;
        Map<String, List<String>> headers = connection.getHeaderFields();
        return connection.getHeaderField("bdturing-verify") != null && !HeaderRuleMatcher.matchesAnyRule(headers);
    }

    /** Refuses a request when the device has no network. */
    static void checkRequest(boolean retryEnabled, String message) throws RequestCheckException {
        try {
            if (!NetworkUtils.isNetworkAvailable(TTNetInit.getTTNetDepend().getContext())) {
                // A message "x" gives "network not available: x", and a null message adds nothing.
                throw new RequestCheckException("network not available" + (message == null ? "" : ": " + message));
            }
        } catch (IllegalStateException notInitialized) {
            // without the app's depend object there is no context to ask
        }
    }

    static void reportError(String url, long startTime, RequestItem info, String traceCode, Exception e,
                            HttpURLConnection connection, RequestCallback callback) {
        info.finishTime = System.currentTimeMillis();
        info.errorMessage = String.valueOf(e);
        // finishTime is set first, so the reported duration is finishTime minus startTime.
        HeaderRuleMatcher.reportError(info.finishTime - startTime, startTime, url, traceCode, info, e);
    }

    static String getHeader(HttpURLConnection connection, String name) {
        return connection == null ? null : connection.getHeaderField(name);
    }

    static List<Header3> getHeaders(HttpURLConnection connection, boolean all) {
        List<Header3> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key, so it is left out; each
            // value of a repeated header becomes its own Header3.
            if (e.getKey() == null) continue;
            for (String value : e.getValue()) headers.add(new Header3(e.getKey(), value));
        }
        return headers;
    }

    /** Whether the request takes non-2xx responses as answers (extras "allow_error_response"). */
    static boolean isErrorResponseAllowed(RequestItem info) {
        // Null extras or a missing flag mean false.
        return info.extras != null && info.extras.optBoolean("allow_error_response");
    }

    static String getTraceCode(HttpURLConnection connection, RequestItem info, int statusCode) {
        String trace = connection.getHeaderField("x-tt-trace-id");
        // Prefers x-tt-trace-id, falls back to x-tt-logid, and gives null when neither is present.
        return trace != null ? trace : connection.getHeaderField("x-tt-logid");
    }

    /** "application/json; charset=utf-8" gives "application/json". */
    static String parseContentType(String contentType) {
        if (contentType == null) return "";
        int semicolon = contentType.indexOf(';');
        // A value with no semicolon is only trimmed.
        return (semicolon < 0 ? contentType : contentType.substring(0, semicolon)).trim();
    }

    static byte[] readResponseBody(boolean raw, Map<String, List<String>> headers, int priority, InputStream in,
                                   String contentType, String url, RequestCallback callback) throws IOException {
        // A null stream, as getErrorStream gives for an error without a body, reads as an empty
        // array.
        if (in == null) return new byte[0];
        // try-with-resources closes the wrapped stream once it has been read.
        try (InputStream body = ResponseStreams.wrap(in, headers, raw, callback)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = body.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    static byte[] readResponseBytes(String url, int priority, HttpURLConnection connection, long startTime,
                                    RequestItem info, String traceCode, int statusCode, RequestCallback callback)
            throws IOException {
        boolean ok = statusCode >= 200 && statusCode < 300;
        // For example, a 404 throws HttpStatusException unless the extras allow error responses,
        // in which case the error stream is read as the answer.
        if (!ok && !isErrorResponseAllowed(info)) {
            throw new HttpStatusException(statusCode, "reason = " + connection.getResponseMessage());
        }
        InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
        byte[] bytes = readResponseBody(false, connection.getHeaderFields(), priority, in,
                getHeader(connection, "Content-Type"), url, callback);
        // receivedBytes counts the bytes returned through the wrapped stream.
        info.receivedBytes = bytes.length;
        info.finishTime = System.currentTimeMillis();
        return bytes;
    }

    static void releaseConnection(HttpURLConnection connection) {
        if (connection != null) connection.disconnect();
    }

    static void collectStats(HttpURLConnection connection, RequestItem info, RequestCallback callback) {
        // duration runs from info.connectTime, which must already be set, to now; it is also
        // stored in the callback's timings under "ConcurrentRequest".
        info.duration = System.currentTimeMillis() - info.connectTime;
        if (connection != null) info.host = connection.getURL().getHost();
        if (callback != null) callback.responseTimings.put("ConcurrentRequest", info.duration);
    }
}
