/*
 * Process-wide singleton that maps a key plus its sorted query to a value and an expiry time; a
 * read past the expiry drops the entry and reports a miss.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of request results, keyed by URL and query, each entry with an expiry time (ms).
 */
public class CacheStore {
    private static final CacheStore INSTANCE = new CacheStore();
    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    public static CacheStore getInstance() {
        return INSTANCE;
    }

    /** The URL without its query string. */
    public static String buildKey(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    private static String fullKey(String key, Map<String, String> query) {
        // TreeMap sorts the query, so {b=2, a=1} and {a=1, b=2} both map to key + "{a=1, b=2}"; a
        // null or empty query uses the bare key.
        return query == null || query.isEmpty() ? key : key + new TreeMap<>(query);
    }

    public void put(String key, Map<String, String> query, String value, long expiresAt) {
        entries.put(fullKey(key, query), new Object[]{value, expiresAt});
    }

    /** The cached value, or null when absent or expired. */
    public String get(String key, Map<String, String> query) {
        String k = fullKey(key, query);
        Object[] e = entries.get(k);
        if (e == null) {
            return null;
        }
        // An entry counts as expired only when its time is strictly before now, and removal
        // happens only here, on a read.
        if ((Long) e[1] < System.currentTimeMillis()) {
            entries.remove(k);
            return null;
        }
        return (String) e[0];
    }
}
