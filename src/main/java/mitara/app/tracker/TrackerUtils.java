/*
 * Static helpers for the tracker. They read and cache the app id from manifest meta-data, build
 * full event ids, log only on debuggable builds, check the global join_ue_on setting and test
 * whether a string is a JSON object.
 */
package mitara.app.tracker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerUtils {

    private static final boolean isDebuggable = SystemProperties.getInt("ro.debuggable", 0) == 1;
    /**
     * Cache for getAppId; once it is non-empty, it is returned without touching the package
     * manager.
     */
    private static String appId = "";

    public static String getAppId(Context context) throws Exception {
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int id  = info.metaData.getInt("smartisan_tracker_appid");
            // Pads the id to at least two characters: 7 becomes 07, while 42 stays 42. A missing
            // key reads as 0 and gives 00.
            if (id < 10) {
                appId = "0" + id;
            } else {
                appId = "" + id;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("AppID is NULL");
        }

        return appId;
    }

    public static String prefixEventId(String eventId, Context context) {
        String finalEventId;
        if (TextUtils.isEmpty(eventId)) {
            finalEventId = "";
        } else {
            try {
                // Ids that already start with A pass through unchanged; otherwise A and the app id
                // are prepended, so 1234 with app id 07 becomes A071234. If the app id cannot be
                // read, the result is null.
                finalEventId = eventId.startsWith("A") ? eventId : "A" + TrackerUtils.getAppId(context) + eventId;
            } catch (Exception e) {
                e.printStackTrace();
                finalEventId = null;
            }
        }
        return finalEventId;
    }

    public static void logDebug(String tag, String content) {
        if (isDebuggable) {
            Log.d(tag, content);
        }
    }

    public static boolean isUeEnabled(ContentResolver contentResolver) {
        int open = Settings.Global.getInt(contentResolver, "join_ue_on", 1);
        return open == 1;
    }

    public static boolean isValidJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isUeEnabled(Context context) {
        return isUeEnabled(context.getContentResolver());
    }
}
