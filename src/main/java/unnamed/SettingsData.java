/*
 * Immutable snapshot of the settings JSON with its version and two times. The four-argument
 * constructor keeps stored values as given. The two-argument one stamps createTime with the
 * current clock in milliseconds and stores 0 as expireTime.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A settings snapshot: the settings JSON with its version and time stamps.
 */
public class SettingsData {
    /**
     * The JSON object is held by reference, so changes made through getSettingsJson also show in
     * this snapshot.
     */
    private final JSONObject settingsJson;
    private final String version;
    private final long createTime;
    private final long expireTime;

    public SettingsData(JSONObject settingsJson, String version, long createTime, long expireTime) {
        this.settingsJson = settingsJson;
        this.version = version;
        this.createTime = createTime;
        this.expireTime = expireTime;
    }

    /** Freshly fetched settings: created now, no expiry. */
    public SettingsData(JSONObject settingsJson, String version) {
        this(settingsJson, version, System.currentTimeMillis(), 0);
    }

    public JSONObject getSettingsJson() {
        return settingsJson;
    }

    public String getVersion() {
        return version;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
