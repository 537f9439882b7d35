/*
 * Base of a singly linked chain of stores in which each node holds a next pointer. Subclasses
 * supply the storage for single-value and multi-value keys, and the base walks the chain to append
 * stores, remove keys and merge the ssid. remove here only forwards, so an override must clear its
 * own keys first and then call super for the rest of the chain.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * A key-value store of the device ids that can be chained to further stores (preferences, then
 * files, then the system account): removals and merges run down the whole chain.
 */
public abstract class AbstractKeyValueStore {
    private static final String KEY_SSID = "ssid";
    private AbstractKeyValueStore next;

    public abstract String get(String key);

    public abstract void put(String key, String value);

    protected abstract void putValues(String key, String[] values);

    protected abstract String[] getValues(String key);

    /**
     * Replaces everything after this store, unlike addStore, which appends.
     */
    public void setNext(AbstractKeyValueStore store) {
        next = store;
    }

    /** Adds the store at the end of the chain. */
    public void addStore(AbstractKeyValueStore store) {
        if (next == null) {
            next = store;
        } else {
            // Recurses to the tail, one call for each store already in the chain.
            next.addStore(store);
        }
    }

    public void remove(List<String> keys) {
        if (next != null) {
            next.remove(keys);
        }
    }

    /**
     * A non-empty ssid is written to every store of the chain and returned; an empty one reads the
     * first ssid a store holds, copies it to the stores that lack it, and returns it (or old when
     * no store has one).
     */
    public String merge(String ssid, String old) {
        if (!TextUtils.isEmpty(ssid)) {
            for (AbstractKeyValueStore s = this; s != null; s = s.next) {
                s.put(KEY_SSID, ssid);
            }
            return ssid;
        }
        String found = null;
        // Stops at the first store that holds a non-empty ssid, so stores nearer the head win.
        for (AbstractKeyValueStore s = this; s != null && TextUtils.isEmpty(found); s = s.next) {
            found = s.get(KEY_SSID);
        }
        if (TextUtils.isEmpty(found)) {
            return old;
        }
        // Example: for stores A, B and C where only B holds "x", found is "x" and A and C are
        // given "x"; B is left as it is.
        for (AbstractKeyValueStore s = this; s != null; s = s.next) {
            if (TextUtils.isEmpty(s.get(KEY_SSID))) {
                s.put(KEY_SSID, found);
            }
        }
        return found;
    }
}
