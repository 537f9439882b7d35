/*
 * Extracts the charset parameter from a Content-Type header value.
 */
package unnamed;

/**
 * Reads parameters out of a Content-Type value such as {@code text/html; charset=GBK}.
 */
public final class MediaTypes {
    private MediaTypes() {
    }

    public static String charset(String contentType, String defaultCharset) {
        if (contentType == null) return defaultCharset;
        for (String part : contentType.split(";")) {
            String p = part.trim();
            // The prefix test ignores case, so CHARSET=utf-8 matches; quotes are stripped, e.g.
            // charset="GBK" gives GBK, and an empty value falls back to the default.
            if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                String value = p.substring(8).trim().replace("\"", "");
                return value.isEmpty() ? defaultCharset : value;
            }
        }
        return defaultCharset;
    }
}
