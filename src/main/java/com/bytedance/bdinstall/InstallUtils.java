/*
 * Static helpers used across the install code: finding the current process name and whether it is
 * the app's main process, checking and comparing identifier strings, merging JSON objects under a
 * shared lock, pruning SharedPreferences keys, and hex-encoding bytes. The process name and the
 * main-process answer are computed once and cached in static fields. The main-process cache can
 * also be preset through setMainProcess, which InstallOptionsBuilder.setMainProcessFlag calls, and
 * a preset value takes precedence over detection. The other helpers keep no state.
 */
package com.bytedance.bdinstall;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonLock;

public class InstallUtils {
    /**
     * Cached result of getProcessName; a null or empty value means the lookup runs again on the
     * next call.
     */
    private static String processName;
    /**
     * Null until first computed by isMainProcess or set by setMainProcess; volatile so a value
     * written on one thread is seen by others.
     */
    private static volatile Boolean mainProcess;
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Tries cheaper sources first and stops at the first non-empty name: the cache,
     * Application.getProcessName on API 28 and above, ActivityThread through reflection, then the
     * running-process list and /proc.
     */
    static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        String name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                processName = name;
                return processName;
            }
        }
        name = getCurrentProcessName();
        if (!TextUtils.isEmpty(name)) {
            processName = name;
            return processName;
        }
        try {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                if (runningAppProcessInfo.pid == pid) {
                    processName = runningAppProcessInfo.processName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value read here becomes both the cached and the returned name; a null from a failed
        // read leaves the cache empty, so a later call retries.
        name = readProcessCmdline();
        processName = name;
        if (Logger2.isDebugEnabled()) {
            Logger2.info("getProcessName, " + processName);
        }
        return name;
    }

    /**
     * Reflection on a framework class; any Throwable, including a missing method, is swallowed and
     * yields null.
     */
    public static String getCurrentProcessName() {
        String name = null;
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentProcessName", new Class[0]);
            method.setAccessible(true);
            Object invoke = method.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                name = (String) invoke;
            }
        } catch (Throwable th) {
        }
        return name;
    }

    /**
     * A cached or preset answer is returned even when context is null; without one, a null context
     * throws NullPointerException.
     */
    public static boolean isMainProcess(Context context) {
        if (mainProcess == null) {
            if (context != null) {
                // True when the process name equals the package name, which is the default name of
                // an app's main process.
                mainProcess = TextUtils.equals(getProcessName(context), context.getPackageName());
            } else {
                throw new NullPointerException("context is null");
            }
        }
        return mainProcess;
    }

    /**
     * Accepts 13 to 128 characters, each a hex digit of either case or '-'; null counts as length
     * 0 and fails. Example: "1234567890abc" passes, "12345" is too short, and "123456789012g"
     * fails on 'g'.
     */
    public static boolean isValidDeviceId(String deviceId) {
        int length;
        int i = 0;
        if (deviceId != null) {
            length = deviceId.length();
        } else {
            length = 0;
        }
        if (length < 13 || length > 128) {
            return false;
        }
        while (length > 0) {
            char ch = deviceId.charAt(i);
            if ((ch < '0' || ch > '9') && ((ch < 'a' || ch > 'f') && ((ch < 'A' || ch > 'F') && ch != '-'))) {
                return false;
            }
            i++;
            length--;
        }
        return true;
    }

    /**
     * Reads characters until the first NUL or end of file, and cmdline separates arguments with
     * NULs, so only the first argument, the process name, is kept; ISO-8859-1 maps each byte to
     * one char. Returns null on any error.
     */
    private static String readProcessCmdline() {
        String cmdline;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            StringBuilder builder = new StringBuilder();
            while (true) {
                int read = bufferedReader.read();
                if (read <= 0) {
                    break;
                }
                builder.append((char) read);
            }
            cmdline = builder.toString();
        } catch (Throwable e) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e2) {
                }
            }
            return null;
        }
        try {
            bufferedReader.close();
        } catch (Exception e) {
        }
        return cmdline;
    }

    /**
     * Copies every key of source into target, overwriting existing keys; a null on either side
     * does nothing, and a JSONException is reported rather than thrown.
     */
    public static void mergeJson(JSONObject target, JSONObject source) {
        if (target != null && source != null) {
            try {
                // Holds the JsonLock class monitor, so merges do not interleave with other code
                // that locks on the same class.
                synchronized (JsonLock.class) {
                    Iterator<String> keys = source.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        target.put(key, source.opt(key));
                    }
                }
            } catch (JSONException e) {
                Logger2.reportUnexpected(e);
            }
        }
    }

    /**
     * Null and empty count as the same value, so (null, "") is true; otherwise plain equals, and a
     * null first with a non-empty second gives false.
     */
    public static boolean isSameString(String first, String second) {
        if (!TextUtils.isEmpty(first) || !TextUtils.isEmpty(second)) {
            return first != null && first.equals(second);
        } else {
            return true;
        }
    }

    public static void putIfNotEmpty(JSONObject json, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            json.put(key, value);
        }
    }

    /**
     * Example: "", "UNKNOWN", "none" and "000" are invalid; "0a0" is valid.
     */
    public static boolean isInvalidValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        if (value.equalsIgnoreCase("unknown")) {
            return true;
        }
        if (value.equalsIgnoreCase("None")) {
            return true;
        }
        int i = 0;
        while (i < value.length()) {
            if (value.charAt(i) != '0') {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * True only for a value that is non-empty, not "unknown" or "null" in any case, and has a
     * character other than '0'. Example: "000" gives false, "001" true, and "None" true.
     */
    public static boolean hasNonZeroValue(String value) {
        int i = 0;
        if (!TextUtils.isEmpty(value) && !"unknown".equalsIgnoreCase(value) && !"Null".equalsIgnoreCase(value)) {
            while (i < value.length()) {
                if (value.charAt(i) != '0') {
                    return true;
                }
                i++;
            }
        }
        return false;
    }

    public static void removeKeys(SharedPreferences sharedPreferences, String[] keys) {
        boolean removed = false;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (String key : keys) {
            if (sharedPreferences.contains(key)) {
                edit.remove(key);
                removed = true;
            }
        }
        // Commits only if at least one key was present, so a call with nothing to remove writes
        // nothing; apply() commits asynchronously.
        if (removed) {
            edit.apply();
        }
    }

    static void setMainProcess(boolean isMain) {
        mainProcess = isMain;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * An Application or a null is returned as is; any other context is swapped for its application
     * context.
     */
    static Context getAppContext(Context context) {
        context = ((context instanceof Application) || context == null) ? context : context.getApplicationContext();
        return context;
    }

    /**
     * Two uppercase hex characters per byte, high nibble first; an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking undoes sign extension. Example: byte -81 becomes 175, so 175 >>> 4 = 10
            // gives 'A' and 175 & 0xf = 15 gives 'F', producing "AF".
            int value = bytes[i] & 0xff;
            int index = i * 2;
            hexChars[index] = HEX_CHARS[value >>> 4];
            hexChars[index + 1] = HEX_CHARS[value & 0xf];
        }
        return new String(hexChars);
    }
}
