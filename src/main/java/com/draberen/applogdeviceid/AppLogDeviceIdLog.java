package com.draberen.applogdeviceid;

import android.util.Log;

/**
 * Debug-level helpers log only when DEBUG is true; e and error always log.
 */
public class AppLogDeviceIdLog {
    private static final String TAG = "AppLogDeviceIdAgent.Log";

    private static final boolean DEBUG = BuildConfig.DEBUG;

    public static void log(String str) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, str);
    }

    public static void log(String str, String str2) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, str + " --> " + str2);
    }

    /**
     * Despite the log name, this goes out at error level when DEBUG is true.
     */
    public static void log(String str, String str2, Exception ex) {
        if (!DEBUG) {
            return;
        }
        error(str + " --> " + str2, ex);
    }

    public static void log(String str, Exception ex) {
        if (!DEBUG) {
            return;
        }
        error(str, ex);
    }

    public static void d(String str) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, str);
    }

    public static void d(String str, Throwable tr) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, str, tr);
    }

    public static void d(String str, String str2) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, str + " --> " + str2);
    }

    public static void i(String str) {
        if (!DEBUG) {
            return;
        }
        Log.i(TAG, str);
    }

    public static void i(String str, String str2) {
        if (!DEBUG) {
            return;
        }
        Log.i(TAG, str + " --> " + str2);
    }

    public static void e(String str) {
        error(str);
    }

    public static void e(String str, String str2) {
        Log.e(TAG, str + " --> " + str2);
    }

    public static void error(String str) {
        Log.e(TAG, str);
    }

    public static void error(String str, Throwable tr) {
        Log.e(TAG, str, tr);
    }
}
