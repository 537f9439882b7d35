/*
 * Static url helpers with no shared state: parse splits an absolute url and can collect its
 * decoded query, buildQuery encodes a query, and matchesHost compares hosts by domain suffix.
 */
package unnamed;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Url helpers of the network stack: splitting an absolute url into the service's base url and the
 * path, building a query, and matching a host against a rule's host.
 */
public final class UrlParser {
    private UrlParser() {
    }

    /**
     * Splits {@code https://host:8080/a/b?x=1} into ("https://host:8080", "/a/b") and puts x=1 into
     * {@code queryMap} (decoded). Throws on a url that is not absolute.
     */
    public static Pair<String, String> parse(String url, Map<String, String> queryMap) {
        // URI.create throws IllegalArgumentException on malformed syntax, before the absolute
        // check below.
        URI uri = URI.create(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new IllegalArgumentException("not an absolute url: " + url);
        }
        String base = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        String rawQuery = uri.getRawQuery();
        if (queryMap != null && rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                // Skips the empty pieces left by "a=1&&b=2" or a trailing "&".
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                // A piece with no "=" maps to ""; a repeated name keeps its last value, since put
                // overwrites.
                queryMap.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        String path = uri.getRawPath();
        return new Pair<>(base, path == null || path.isEmpty() ? "/" : path);
    }

    /** {@code a=1&a=2&b=3}, names and values encoded in {@code encoding}. */
    public static String buildQuery(Map<String, List<String>> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                // A name whose list is empty adds nothing; a null value is written as "name=".
                for (String value : e.getValue()) {
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
                            .append(value == null ? "" : URLEncoder.encode(value, encoding));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    /** A rule host matches itself and its sub-domains: "snssdk.com" matches "ib.snssdk.com". */
    public static boolean matchesHost(String host, String ruleHost) {
        if (host == null || ruleHost == null || ruleHost.isEmpty()) return false;
        String h = host.toLowerCase();
        String r = ruleHost.toLowerCase();
        if (r.startsWith(".")) r = r.substring(1);
        // The dot in the suffix check means "myexample.com" does not match "example.com"; both
        // sides are lower-cased first.
        return h.equals(r) || h.endsWith("." + r);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
