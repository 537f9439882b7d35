/*
 * Every caller of obtainGlobal gets the same shared empty JSON object, so each setting lookup
 * falls back to its default.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The downloader's global settings; this app sets none, so every reader gets its default.
 */
public final class DownloadSettings {
    private static final JSONObject sGlobal = new JSONObject();

    private DownloadSettings() {
    }

    public static JSONObject obtainGlobal() {
        return sGlobal;
    }
}
