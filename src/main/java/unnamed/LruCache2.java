/*
 * Bounds a LinkedHashMap kept in access order, dropping the least recently used entry whenever an
 * insertion takes it over maxSize.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most {@code maxSize} entries that drops the least recently used one; callers lock on
 * {@link #getMap()} around use.
 */
public class LruCache2<K, V> {
    private final LinkedHashMap<K, V> map;

    public LruCache2(final int maxSize) {
        // The third argument true orders entries by access, so get moves an entry to the end and
        // the eldest entry is the least recently used.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each put: with maxSize 2, putting a and b, reading a, then putting
                // c evicts b.
                return size() > maxSize;
            }
        };
    }

    public Map<K, V> getMap() {
        return map;
    }

    public V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    public void clear() {
        map.clear();
    }
}
