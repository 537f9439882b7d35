/*
 * Contract for a string key-value store, including a lookup that falls back to a default value.
 */
package unnamed;

public interface KeyValueStore {
    String get(String key);

    void put(String key, String value);

    String getWithDefault(String key, String defaultValue);
}
