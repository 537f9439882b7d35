/*
 * Holds a built account request and the builder that makes one: queries are merged into the url at
 * build time, while params and headers are copied so the result shares no collections with its
 * builder.
 */
package unnamed;

import com.ss.android.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An account request: url (with its queries), method ("get", "post", "post_file"), params and headers.
 */
public class RequestParams3 {
    public String url;
    public String method;
    public Map<String, String> params;
    public List<NameValuePair> headers;
    public boolean keepEmptyValues;
    public String fileKey;
    public String filePath;
    public long cacheTime;

    public Builder newBuilder() {
        // Copies back through a builder; queries aren't carried over because build already put
        // them into url.
        Builder b = new Builder().url(url).params(params);
        b.method = method;
        // headers must be non-null; a built request always has a list.
        b.headers.addAll(headers);
        b.keepEmptyValues = keepEmptyValues;
        b.fileKey = fileKey;
        b.filePath = filePath;
        b.cacheTime = cacheTime;
        return b;
    }

    public static class Builder {
        private String url;
        private String method;
        /**
         * Kept in maps, so a repeated key keeps only its last value.
         */
        private final Map<String, String> queries = new HashMap<>();
        private final Map<String, String> params = new HashMap<>();
        private final List<NameValuePair> headers = new ArrayList<>();
        private boolean keepEmptyValues;
        private String fileKey;
        private String filePath;
        private long cacheTime;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder params(Map<String, String> map) {
            if (map != null) {
                params.putAll(map);
            }
            return this;
        }

        public Builder queries(Map<String, String> map) {
            if (map != null) {
                queries.putAll(map);
            }
            return this;
        }

        public Builder header(NameValuePair header) {
            if (header != null) {
                headers.add(header);
            }
            return this;
        }

        public RequestParams3 buildGet() {
            method = "get";
            return build();
        }

        public RequestParams3 buildPost() {
            method = "post";
            return build();
        }

        /**
         * Uses whatever method was set before; called directly on a fresh builder, it leaves
         * method null.
         */
        public RequestParams3 build() {
            RequestParams3 p = new RequestParams3();
            UrlBuilder b = new UrlBuilder(url);
            for (Map.Entry<String, String> e : queries.entrySet()) {
                b.put(e.getKey(), e.getValue());
            }
            // With no queries, the url is kept exactly as given instead of passing through
            // UrlBuilder.
            p.url = queries.isEmpty() ? url : b.toString();
            p.method = method;
            // Fresh copies, so params or headers added to the builder after build don't show in
            // the result.
            p.params = new HashMap<>(params);
            p.headers = new ArrayList<>(headers);
            p.keepEmptyValues = keepEmptyValues;
            p.fileKey = fileKey;
            p.filePath = filePath;
            p.cacheTime = cacheTime;
            return p;
        }
    }
}
