/*
 * Derives the install SDK's log level from the platform's per-tag log property, and picks its
 * preferences file, one per app id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.bdinstall.InstallConfig;

/**
 * Settings of the install SDK: its preferences file per app id ("bdinstall_<aid>"), and the log
 * level, which follows the "bdinstall" log tag property (setprop log.tag.bdinstall DEBUG...).
 */
public final class PreferencesHelper {
    private PreferencesHelper() {
    }

    public static int getLogLevel() {
        // Returns the lowest level the tag allows; with no property set Android allows INFO, so
        // INFO is the default answer, and when no level passes the result is ASSERT.
        for (int level = Log.VERBOSE; level < Log.ASSERT; level++) {
            if (Log.isLoggable("bdinstall", level)) {
                return level;
            }
        }
        return Log.ASSERT;
    }

    /** Name of the preferences file shared by all app ids. */
    public static String getDefaultName() {
        return "bdinstall";
    }

    public static SharedPreferences getPreferences(Context context, InstallConfig config) {
        // A null config falls back to the file shared by all app ids; otherwise the app id is
        // appended after an underscore.
        String name = config == null ? getDefaultName() : getDefaultName() + "_" + config.getAppId();
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
