/*
 * Two lookups by namespace; the shorter one leaves out the multi-process flag that the other
 * takes.
 */
package unnamed;

/**
 * Hands out the key-value storage of a settings namespace.
 */
public interface SettingsLoader {
    KeyValueStorage getStorage(String namespace, boolean deviceProtected);

    KeyValueStorage getStorage(String namespace, boolean deviceProtected, boolean multiProcess);
}
