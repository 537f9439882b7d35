/*
 * Runs a GET on the calling thread and reports through the callback: onStart first, then onError
 * or onEnd. Exceptions from opening or reading go to onError with the status seen so far. A
 * non-2xx reply goes to onError with its body. A 2xx reply goes to onEnd with the body and the
 * first value of each header.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Blocking GET for the push client: the callback has run when get returns. */
public class HttpClient {
    private final Context context;

    public HttpClient(Context context) {
        this.context = context;
    }

    public void get(String url, HttpCallback callback) throws Exception {
        callback.onStart(url);
        HttpURLConnection conn = null;
        // Stays 0 when the failure comes before a status is read, so onError then receives 0.
        int code = 0;
        String body;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(45000);
            conn.setRequestProperty("User-Agent", CometLogger.getUserAgent());
            code = conn.getResponseCode();
            // Integer division picks the stream: 204 / 100 is 2, so 200 to 299 read the normal
            // stream and any other status reads the error stream, which may be null.
            InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            body = in == null ? "" : read(in);
        } catch (Exception e) {
            callback.onError(code, e.getMessage());
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (code / 100 != 2) {
            callback.onError(code, body);
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
            if (h.getKey() != null && !h.getValue().isEmpty()) {
                headers.put(h.getKey(), h.getValue().get(0));
            }
        }
        callback.onEnd(body, headers);
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
