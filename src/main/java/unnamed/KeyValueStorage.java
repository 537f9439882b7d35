/*
 * Abstracts string storage by key; callers make a batch of putString calls, then call apply.
 */
package unnamed;

/**
 * String key-value store a settings implementation keeps its values in; puts become visible after
 * apply.
 */
public interface KeyValueStorage {
    String getString(String key);

    String getString(String key, String defValue);

    void putString(String key, String value);

    void apply();

    boolean contains(String key);
}
