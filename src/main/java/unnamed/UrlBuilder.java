/*
 * Builds a URL by appending a query string to an optional base, using key/value pairs kept in
 * insertion order. build encodes each pair as UTF-8 and joins the query with '?' or '&', depending
 * on whether the base already has a query. toString delegates to build, so printing the builder
 * yields the finished URL.
 */
package unnamed;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlBuilder {
    private String baseUrl;
    private final Map<String, String> params;

    public UrlBuilder() {
        this.params = new LinkedHashMap();
        this.baseUrl = null;
    }

    /**
     * Entries are joined with '&' in map order. A null value becomes empty, so key b with null
     * gives "b=". URLEncoder turns spaces into '+' and a literal '+' into %2B, so the replace only
     * rewrites spaces: "x y" becomes x%20y.
     */
    public static String buildQuery(Map<String, String> params, String encoding) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String encodeParamKey = encode(entry.getKey(), encoding);
            String value = entry.getValue();
            String encodeParamValue = "";
            if (value != null) {
                encodeParamValue = encode(value, encoding);
            }
            if (!TextUtils.isEmpty(encodeParamValue)) {
                encodeParamValue = encodeParamValue.replace("+", "%20");
            }
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(encodeParamKey).append("=").append(encodeParamValue);
        }
        return builder.toString();
    }

    private static String encode(String content, String charset) {
        try {
            // A null charset falls back to ISO-8859-1. An unknown charset is rethrown unchecked as
            // IllegalArgumentException.
            if (charset == null) {
                charset = "ISO-8859-1";
            }
            return URLEncoder.encode(content, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public UrlBuilder(String baseUrl) {
        this.params = new LinkedHashMap();
        this.baseUrl = null;
        this.baseUrl = baseUrl;
    }

    public String build() {
        // With no params the base is returned as is, even when it is null.
        if (this.params.isEmpty()) {
            return this.baseUrl;
        }
        String paramStr = buildQuery(this.params, "UTF-8");
        String base = this.baseUrl;
        if (base != null && base.length() != 0) {
            // 63 is the char code of '?'. Base "/p" with a=1 gives "/p?a=1", and base "/p?x=2"
            // gives "/p?x=2&a=1". A null or empty base yields just "a=1".
            if (this.baseUrl.indexOf(63) >= 0) {
                return this.baseUrl + "&" + paramStr;
            }
            return this.baseUrl + "?" + paramStr;
        }
        return paramStr;
    }

    /**
     * A repeated key overwrites the value but keeps the key's first position in the order.
     */
    public void put(String key, int value) {
        this.params.put(key, String.valueOf(value));
    }

    public void put(String key, String value) {
        this.params.put(key, value);
    }

    @Override
    public String toString() {
        return build();
    }
}
