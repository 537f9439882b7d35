package unnamed;

import org.json.JSONObject;

/**
 * The downloader's settings: the global ones the host sets (empty until then, so every reader
 * gets its default).
 */
public final class DownloadSettings {
    private static volatile JSONObject sGlobal = new JSONObject();

    private DownloadSettings() {
    }

    public static JSONObject obtainGlobal() {
        return sGlobal;
    }

    public static void setGlobal(JSONObject settings) {
        sGlobal = settings == null ? new JSONObject() : settings;
    }
}
