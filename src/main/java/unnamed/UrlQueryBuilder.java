/*
 * Collects query parameters, keeping insertion order and repeated keys, and joins them onto an
 * optional base URL as a query string.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UrlQueryBuilder {
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    private String baseUrl = null;

    public UrlQueryBuilder() {
    }

    public UrlQueryBuilder(final String url) {
        this.baseUrl = url;
    }

    /**
     * With no params the base URL comes back unchanged, even when null. Otherwise the query is
     * joined with '&' if the base already has a '?' and with '?' if not, so "/p" becomes "/p?"
     * plus the query. A null or empty base yields the query alone.
     */
    public String buildUrl() {
        if (params.isEmpty()) {
            return baseUrl;
        }
        final String queryStr = UrlParser.buildQuery(params, "UTF-8");
        String urlStr;
        if (baseUrl == null || baseUrl.length() == 0) {
            urlStr = queryStr;
        } else if (baseUrl.indexOf('?') >= 0) {
            urlStr = baseUrl + '&' + queryStr;
        } else {
            urlStr = baseUrl + '?' + queryStr;
        }
        return urlStr;
    }

    public void addParam(final String key, final int val) {
        List<String> vals = params.get(key);
        if (vals == null) {
            vals = new LinkedList<String>();
        }
        vals.add(String.valueOf(val));
        params.put(key, vals);
    }

    /**
     * A null val is stored as the text "null" by String.valueOf.
     */
    public void addParam(final String key, final String val) {
        List<String> vals = params.get(key);
        if (vals == null) {
            vals = new LinkedList<String>();
        }
        vals.add(String.valueOf(val));
        params.put(key, vals);
    }

    @Override
    public String toString() {
        return buildUrl();
    }
}
