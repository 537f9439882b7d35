/*
 * Gives each subclass instance its own ConcurrentHashMap, in a protected field, for concurrent
 * key-to-value access.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentCache<T, B> {
    protected Map<T, B> cache;

    public ConcurrentCache() {
        this.cache = new ConcurrentHashMap();
    }
}
