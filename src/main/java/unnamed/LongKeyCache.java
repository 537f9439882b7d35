/*
 * Wraps a LongSparseArray, which keys values by primitive long without boxing; get returns null
 * for an absent key.
 */
package unnamed;

import android.util.LongSparseArray;

/** A cache of values by long key (note id); callers synchronize. */
public class LongKeyCache<T> {
    private final LongSparseArray<T> items = new LongSparseArray<>();

    public T get(long key) {
        return items.get(key);
    }

    public void put(long key, T value) {
        items.put(key, value);
    }

    public void clear() {
        items.clear();
    }
}
