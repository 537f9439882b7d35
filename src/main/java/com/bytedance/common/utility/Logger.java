package com.bytedance.common.utility;

import android.util.Log;

/**
 * The SDKs' log facade over android.util.Log; messages below the set level are dropped (debug
 * output is off unless the level is lowered to DEBUG or VERBOSE).
 */
public final class Logger {
    private static volatile int sLevel = Log.INFO;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static boolean debug() {
        return sLevel <= Log.DEBUG;
    }

    public static boolean isDebug() {
        return debug();
    }

    public static void v(String tag, String msg) {
        if (sLevel <= Log.VERBOSE) Log.v(tag, String.valueOf(msg));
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

    /** In debug builds a caught exception is rethrown so it is seen; otherwise it is only logged. */
    public static void throwException(Throwable t) {
        if (debug()) throw new RuntimeException(t);
        Log.w("Logger", Log.getStackTraceString(t));
    }
}
