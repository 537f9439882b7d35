/*
 * Static logging front end that forwards messages to a Logger3 sink kept in a static field; when
 * no sink is set, every call does nothing. isDebugEnabled reports the debugEnabled flag, which is
 * separate from logFlags, read once from PreferencesHelper at class load.
 */
package com.bytedance.bdinstall;

import unnamed.PreferencesHelper;

public class Logger2 {
    private static Logger3 logSink;

    public static final int logFlags = PreferencesHelper.getLogLevel();
    public static boolean debugEnabled = false;

    public static void debug(String rawMsg, Throwable e) {
        // Reads the field once into a local so a concurrent change cannot make it null between the
        // check and the call; every method here does the same.
        Logger3 sink = logSink;
        if (sink != null) {
            sink.logInfo(rawMsg, e);
        }
    }

    public static void warn(String rawMsg, Throwable e) {
        Logger3 sink = logSink;
        if (sink != null) {
            sink.logWarn(rawMsg, e);
        }
    }

    public static void verbose(String rawMsg) {
        Logger3 sink = logSink;
        if (sink != null) {
            sink.logVerbose(rawMsg, null);
        }
    }

    public static void info(String rawMsg) {
        Logger3 sink = logSink;
        if (sink != null) {
            sink.logDebug(rawMsg, null);
        }
    }

    public static void error(String rawMsg, Throwable e) {
        Logger3 sink = logSink;
        if (sink != null) {
            sink.logError(rawMsg, e);
        }
    }

    public static void logError(String rawMsg) {
        Logger3 sink = logSink;
        if (sink != null) {
            sink.logError(rawMsg, null);
        }
    }
    /**
     * Logs the throwable at error level under a fixed message.
     */
    public static void reportUnexpected(Throwable e) {
        Logger3 sink = logSink;
        if (sink != null) {
            sink.logError("U SHALL NOT PASS!", e);
        }
    }

    public static boolean isDebugEnabled() {
        return Logger2.debugEnabled;
    }
}
