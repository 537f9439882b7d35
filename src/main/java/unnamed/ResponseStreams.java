/*
 * Unwraps gzip response bodies according to the Content-Encoding header.
 */
package unnamed;

import com.bytedance.retrofit2.RequestCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** Opens a response body as the bytes the server meant: gzip bodies are inflated. */
public final class ResponseStreams {
    private ResponseStreams() {
    }

    public static InputStream wrap(InputStream in, Map<String, List<String>> headers, boolean raw,
                                   RequestCallback callback) throws IOException {
        // No stream, a raw request or no headers return the stream untouched.
        if (in == null || raw || headers == null) return in;
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            // The header name matches in any case, but the value list must hold "gzip" as a whole
            // element; "gzip, deflate" in one entry isn't unzipped.
            if ("Content-Encoding".equalsIgnoreCase(e.getKey()) && e.getValue() != null
                    && e.getValue().contains("gzip")) {
                // GZIPInputStream reads the gzip header here, so a body that isn't gzip throws
                // IOException at once.
                return new GZIPInputStream(in);
            }
        }
        return in;
    }
}
