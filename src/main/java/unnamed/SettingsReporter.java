/*
 * A single callback that takes an event name and a settings key string.
 */
package unnamed;

/**
 * Receives settings events (e.g. "settings_auto_test" with the key that was read).
 */
public interface SettingsReporter {
    void report(String event, String key);
}
