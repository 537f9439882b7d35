/*
 * Offers static logging helpers under one fixed tag, gated on BuildConfig.DEBUG. The log, d and i
 * variants do nothing unless DEBUG is true, and in the BuildConfig shown it is false. The e and
 * error variants always write at error level. Two-argument forms join their parts as "prefix -->
 * msg".
 */
package com.draberen.applogdeviceid;

import android.util.Log;

public class AppLogDeviceIdLog {
    private static final String TAG = "AppLogDeviceIdAgent.Log";

    private static final boolean DEBUG = BuildConfig.DEBUG;

    public static void log(String msg) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, msg);
    }

    public static void log(String prefix, String msg) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, prefix + " --> " + msg);
    }

    /**
     * Even with an exception, this reports at error level through error, but only when DEBUG is
     * true.
     */
    public static void log(String prefix, String msg, Exception ex) {
        if (!DEBUG) {
            return;
        }
        error(prefix + " --> " + msg, ex);
    }

    public static void log(String msg, Exception ex) {
        if (!DEBUG) {
            return;
        }
        error(msg, ex);
    }

    public static void d(String msg) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, msg, tr);
    }

    public static void d(String prefix, String msg) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, prefix + " --> " + msg);
    }

    public static void i(String msg) {
        if (!DEBUG) {
            return;
        }
        Log.i(TAG, msg);
    }

    public static void i(String prefix, String msg) {
        if (!DEBUG) {
            return;
        }
        Log.i(TAG, prefix + " --> " + msg);
    }

    /**
     * Unlike log, d and i, the error-level helpers have no DEBUG check.
     */
    public static void e(String msg) {
        error(msg);
    }

    public static void e(String prefix, String msg) {
        Log.e(TAG, prefix + " --> " + msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
