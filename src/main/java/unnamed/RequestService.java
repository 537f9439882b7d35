/*
 * One synchronous fetch of the settings, returned as a result object.
 */
package unnamed;

/**
 * Fetches the settings from the server; a result with success false means nothing arrived.
 */
public interface RequestService {
    SettingsResult request();
}
