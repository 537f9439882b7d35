/*
 * Gates each android.util.Log call by comparing the fixed level with the call's priority; since
 * VERBOSE < DEBUG < INFO < WARN < ERROR, only i, w and e print.
 */
package com.bytedance.common.utility;

import android.util.Log;

/**
 * The SDKs' log facade over android.util.Log, at INFO: debug and verbose output is dropped.
 */
public final class Logger {
    private static final int sLevel = Log.INFO;

    private Logger() {
    }

    public static boolean debug() {
        return sLevel <= Log.DEBUG;
    }

    public static boolean isDebug() {
        return debug();
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log rejects a null message.
        if (sLevel <= Log.VERBOSE) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sLevel <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sLevel <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }

    /** Logs a caught exception (rethrown only when debug output is on). */
    public static void throwException(Throwable t) {
        // With the level fixed at INFO, debug() is false, so this only logs the stack trace at
        // warn under the tag "Logger".
        if (debug()) throw new RuntimeException(t);
        Log.w("Logger", Log.getStackTraceString(t));
    }
}
