/*
 * Pairs an instance's InitConfig with the remote config, which lives in memory and in the
 * preferences file named by the init config. onInitFinished loads the kept JSON, and save replaces
 * it and records its hash and time. The getters read the interval, hash and last fetch time back
 * from there.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.util.AppLogUtils;

import org.json.JSONObject;

/**
 * An instance's config: the init config it was started with, and the remote config the config
 * worker last fetched from the log server (kept in the instance's preferences with its hash and
 * fetch time, so a restart waits out the interval since the last fetch).
 */
public class ConfigStore {
    /** Interval between config fetches when the remote config names none. */
    static final long DEFAULT_UPDATE_INTERVAL = 6 * 60 * 60 * 1000L;

    private final AppLogInstance appLog;
    private final InitConfig config;
    private final SharedPreferences prefs;
    /**
     * Volatile, so a save on one thread is seen by readers on other threads.
     */
    private volatile JSONObject remoteConfig;

    public ConfigStore(AppLogInstance appLog, Context context, InitConfig config) {
        this.appLog = appLog;
        this.config = config;
        this.prefs = context.getSharedPreferences(config.getSpName(), Context.MODE_PRIVATE);
    }

    public InitConfig getConfig() {
        return config;
    }

    /** Loads the kept remote config once the instance is built. */
    public void onInitFinished() {
        try {
            String kept = prefs.getString("remote_config", null);
            remoteConfig = kept == null ? null : new JSONObject(kept);
        } catch (Exception e) {
            // When the kept copy can't be read, the in-memory config stays as it was, which is
            // null after construction.
            appLog.getLogger().warn("kept config unreadable", e);
        }
    }

    /** The remote config the log server sent back last (null before the first fetch). */
    public JSONObject getLogback() {
        return remoteConfig;
    }

    /** When the remote config was fetched last (0: never). */
    public long getSyncKey() {
        return prefs.getLong("remote_config_time", 0);
    }

    /** Milliseconds between fetches: the remote config's fetch_interval (seconds), else 6 h. */
    public long getUpdateInterval() {
        JSONObject remote = remoteConfig;
        long seconds = remote == null ? 0 : remote.optLong("fetch_interval", 0);
        // For example, fetch_interval 300 gives 300000 ms, and 0, a negative or an absent value
        // gives 21600000 ms.
        return seconds > 0 ? seconds * 1000 : DEFAULT_UPDATE_INTERVAL;
    }

    public String getLastHash() {
        return prefs.getString("remote_config_hash", null);
    }

    public void save(JSONObject result) {
        // Memory is updated before the asynchronous apply, so getLogback sees the new config at
        // once; the time stored is when save ran.
        remoteConfig = result;
        prefs.edit().putString("remote_config", result.toString())
                .putString("remote_config_hash", AppLogUtils.hash(result))
                .putLong("remote_config_time", System.currentTimeMillis()).apply();
    }
}
