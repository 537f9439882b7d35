/*
 * Static helpers for a push service: long and string preferences in the "push_config" file, one
 * pending wake-up alarm, a shared partial wake lock, a network check, a device id, and a
 * cloud-push status read from a system setting. scheduleAlarm fills the alarmManager and
 * pendingIntent pair and cancelAlarm clears it, so at most one alarm is pending. The wake lock is
 * created on first use and then reused by acquireWakeLock and releaseWakeLock. getDeviceId joins
 * the value stored through setImei with getAndroidId's result.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CometLogger {
    private static AlarmManager alarmManager;
    private static String imei;
    private static PendingIntent pendingIntent;
    private static PowerManager.WakeLock wakeLock;
    /**
     * Lock used only while the wake lock is first created.
     */
    private static Object wakeLockMonitor;

    static {
        CometLogger.wakeLockMonitor = new Object();
    }

    /**
     * Reads from the same preferences file that putPrefLong writes.
     */
    public static long getPrefLong(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("push_config", Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    /**
     * The context is ignored; the result is whatever setImei last stored, or null before the first
     * call.
     */
    public static String getImei(Context context) {
        return imei;
    }

    /**
     * Both fields are cleared, so a second call does nothing until the next scheduleAlarm.
     */
    public static void cancelAlarm() {
        if ((alarmManager != null) && (pendingIntent != null)) {
            alarmManager.cancel(pendingIntent);
            pendingIntent = null;
            alarmManager = null;
        }
    }

    public static void scheduleAlarm(Context context, long delayMillis, int type) {
        // Cancelling first keeps at most one alarm pending.
        cancelAlarm();
        Intent intent = new Intent("com.draberen.common.push.PENDING_INTENT");
        intent.putExtra("type", type);
        // Limiting the broadcast to this package means only this app's receivers get it.
        intent.setPackage(context.getPackageName());
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager = (AlarmManager) context.getSystemService("alarm");
        // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device. For
        // example, a delay of 60000 fires one minute after this call and logs "60 seconds".
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        CometLogger.log("SmartisanPushServiceUtils", "The push pendding intent will be send after " + (delayMillis / 1000) + " seconds... type is " + type);
    }

    public static void putPrefLong(Context context, String key, Long value) {
        SharedPreferences preferences = context.getSharedPreferences("push_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // commit writes synchronously, and its success flag is ignored.
        editor.commit();
    }

    public static void putPrefString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("push_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setImei(String value) {
        imei = value;
    }

    public static void log(String tag, Object msg) {
        if (!TextUtils.isEmpty(msg.toString())) {
        }
    }

    /**
     * Returns true when Wi-Fi is connected, or when mobile data is connected and wifiOnly is
     * false. A null context, a failed lookup or no connection gives false.
     */
    public static boolean isNetworkAvailable(Context context, boolean wifiOnly) {
        if (context == null) {
            return false;
        }
        // If this service is missing, the null dereference below is caught and both states stay
        // null, which is read as no connection.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo.State mobileState = null;
        NetworkInfo.State wifiState = null;
        try {
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                mobileState = mobileInfo.getState();
            }
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                wifiState = wifiInfo.getState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 2: wifi connected, 1: mobile connected, 0: none
        int networkType = wifiState == NetworkInfo.State.CONNECTED ?
                2 : (mobileState == NetworkInfo.State.CONNECTED) ?
                1 : 0;
        // With wifiOnly, only a Wi-Fi connection passes; a mobile-only connection falls through to
        // false.
        if (wifiOnly && networkType == 2) {
            return true;
        }
        if ((wifiOnly) || (networkType == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Above API 28 a fixed literal is returned. Otherwise the id comes from a global setting, then
     * the "configuration" preferences, then the secure android_id, and it is forced to 16
     * characters. It can be null only when the last source is null.
     */
    public static String getAndroidId(Context context) {
        String value = null;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            value = "androidqdid";
        } else {
            value = Settings.Global.getString(context.getContentResolver(), "smartisan_android_id");
            if (TextUtils.isEmpty(value)) {
                value = context.getSharedPreferences("configuration", Context.MODE_PRIVATE).getString("smartisan_android_id", "");
            }
            if (TextUtils.isEmpty(value)) {
                value = Settings.Secure.getString(context.getContentResolver(), "android_id");
            }
            // 如果android_id 大于16字节 就取前16字节，如果小于就补0.
            if (value != null) {
                if (value.length() < 16) {
                    // For example, "abc123" gets ten zeros and becomes "abc1230000000000".
                    int padding = 16 - value.length();
                    int i = 0;
                    while (i < padding) {
                        value = value + "0";
                        ++i;
                    }
                } else if (value.length() > 16) {
                    value = value.substring(0, 16);
                }
            }
        }
        return value;
    }

    /**
     * Because the lock is not reference counted, one release frees it no matter how often it was
     * acquired.
     */
    public static void releaseWakeLock() {
        CometLogger.log("SmartisanPushServiceUtils", "releaseWakeLock");
        if ((wakeLock != null) && (wakeLock.isHeld())) {
            wakeLock.release();
        }
    }

    public static void acquireWakeLock(Context context) {
        // Double-checked creation under wakeLockMonitor makes one lock shared by all callers.
        if (wakeLock == null) {
            synchronized (wakeLockMonitor) {
                if (wakeLock == null) {
                    PowerManager localPowerManager = (PowerManager) context.getSystemService("power");
                    wakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartisanPushServiceUtils");
                    wakeLock.setReferenceCounted(false);
                }
            }
        }
        // Releasing and acquiring again restarts the 10-second timeout, so every call keeps the
        // CPU awake for 10 seconds from now.
        if (wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock.acquire(10000L);
        } else {
            wakeLock.acquire(10000L);
        }
        CometLogger.log("SmartisanPushServiceUtils", "acquireWakeLock");
    }

    public static String getUserAgent() {
        return "Mover/0.2.2 (Android; " + android.os.Build.MODEL + "; " + android.os.Build.VERSION.RELEASE + ")";
    }

    public static String getDeviceId(Context context) {
        String imei = CometLogger.getImei(context);
        String androidId = CometLogger.getAndroidId(context);
        CometLogger.log("SmartisanPushServiceUtils", "imei : " + imei + " android_id : " + androidId);
        // String concatenation turns a null imei into the text "null" ahead of the android id.
        return imei + androidId;
    }

    /**
     * Reads a JSON setting with status, timestamp and packagename. No setting gives 0 and a parse
     * failure gives the status read so far. A status other than 1 is returned unchanged. A status
     * of 1 that is older than 10800000 ms (three hours) gives 0. If it is fresh and names another
     * package the result is 1, and if it names this app the result is 2.
     */
    public static int getCloudPushStatus(Context context) {
        int status = 0;
        String value = Settings.System.getString(context.getContentResolver(), "smartisan_rls_cloud_push_status");
        if (value == null) {
            return status;
        }
        try {
            JSONObject json = new JSONObject(value);
            status = json.getInt("status");
            long timestamp = json.getLong("timestamp");
            String packageName = json.getString("packagename");
            if (status == 1) {
                if (System.currentTimeMillis() - timestamp > 10800000) {
                    CometLogger.log("SmartisanPushServiceUtils", " push expired " + json);
                    return 0;
                } else if (!TextUtils.equals(packageName, context.getApplicationContext().getPackageName())) {
                    return status;
                }
            } else {
                return status;
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
            return status;
        } catch (Exception exp) {
            exp.printStackTrace();
            return status;
        }
        return 2;
    }
}
