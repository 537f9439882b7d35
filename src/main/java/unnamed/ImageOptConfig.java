/*
 * Holds four numeric settings in a lazily created singleton backed by a private SharedPreferences
 * table. The constructor loads the stored values once. updateSettings takes a JSON object, writes
 * each value that differs from memory, and then updates the fields. The preferences handle is
 * static and is created on first use from the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class ImageOptConfig {

    private static volatile ImageOptConfig instance;
    private volatile Context context;
    private volatile int switchOn;
    private volatile long blackInterval;
    private volatile int failedTimes;
    private volatile int limitCount;

    private static final String KEY_SWITCH = "image_opt_switch";
    private static final String KEY_BLACK_INTERVAL = "image_opt_black_interval";
    private static final String KEY_FAILED_TIMES = "image_opt_failed_times";
    private static final String KEY_LIMIT_COUNT = "image_opt_limit_count";

    private static volatile SharedPreferences prefs;
    private static final Object sLock = new Object();

    /**
     * Returns the instance without creating it, so the result is null until getInstance(Context)
     * has run.
     */
    public static ImageOptConfig getInstance() {
        return instance;
    }

    /**
     * Double-checked locking: the volatile instance field lets the fast path skip the lock, and
     * the second check under sLock stops two racing threads from building two instances. Any
     * context passed after the first creation is ignored.
     */
    public static ImageOptConfig getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (sLock) {
            if (instance == null) {
                instance = new ImageOptConfig(context);
            }
        }
        return instance;
    }

    private ImageOptConfig(Context context) {
        // Only the application context is kept, so holding the singleton does not pin an activity.
        // With a null context the field stays null, getPrefs throws inside loadSettings, and the
        // catch leaves all four settings at zero.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.loadSettings();
    }

    private void loadSettings() {
        try {
            SharedPreferences prefs = this.getPrefs();
            this.switchOn = prefs.getInt(KEY_SWITCH, 0);
            this.blackInterval = prefs.getLong(KEY_BLACK_INTERVAL, 0);
            this.failedTimes = prefs.getInt(KEY_FAILED_TIMES, 0);
            this.limitCount = prefs.getInt(KEY_LIMIT_COUNT, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized, so two first callers may both fetch the table; both fetch it under the
     * same name.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = this.context.getSharedPreferences("image_opt_table", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public void updateSettings(JSONObject extra) {
        try {
            // A null or empty object changes nothing. Otherwise every absent key counts as 0: with
            // stored switch 1 and input {"image_opt_limit_count":5}, switch becomes 0 and limit
            // becomes 5.
            if (extra != null && extra.length() > 0) {
                int switchOn = extra.optInt(KEY_SWITCH, 0);
                long blackInterval = extra.optLong(KEY_BLACK_INTERVAL, 0);
                int failedTimes = extra.optInt(KEY_FAILED_TIMES, 0);
                int limitCount = extra.optInt(KEY_LIMIT_COUNT, 0);
                SharedPreferences prefs = this.getPrefs();
                SharedPreferences.Editor editor = prefs.edit();
                // Only changed values go to the editor. apply writes them asynchronously, and the
                // fields are set right after, so readers of this instance see the new values at
                // once.
                if (switchOn != this.switchOn) {
                    editor.putInt(KEY_SWITCH, switchOn);
                }
                if (blackInterval != this.blackInterval) {
                    editor.putLong(KEY_BLACK_INTERVAL, blackInterval);
                }
                if (failedTimes != this.failedTimes) {
                    editor.putInt(KEY_FAILED_TIMES, failedTimes);
                }
                if (limitCount != this.limitCount) {
                    editor.putInt(KEY_LIMIT_COUNT, limitCount);
                }
                editor.apply();
                this.switchOn = switchOn;
                this.blackInterval = blackInterval;
                this.failedTimes = failedTimes;
                this.limitCount = limitCount;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
