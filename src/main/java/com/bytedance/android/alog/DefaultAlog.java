/*
 * Forwards logging, flushing, settings and statistics calls to one shared Alog kept in a static
 * field, and registers that Alog's native handle as the native default. When no instance is set,
 * calls do nothing and queries return an empty array, null, a fixed status text or zero. Call
 * setInstance before anything else. release calls release on the stored instance directly, so it
 * must only follow setInstance with a non-null Alog.
 */
package com.bytedance.android.alog;

import java.io.File;
import java.util.HashMap;

/**
 * Static access to the default Alog instance.
 */
public class DefaultAlog {
    private static Alog instance;

    public static void setInstance(Alog alog) {
        instance = alog;
        // A null Alog clears the native default by passing handle 0 instead of reading a handle.
        Alog.nativeSetDefaultInstance(alog == null ? 0L : alog.getNativeHandle());
    }

    public static void release() {
        // The native default is cleared before the Alog itself is released, so the native side no
        // longer points at that handle while it is torn down.
        Alog.nativeSetDefaultInstance(0L);
        instance.release();
        instance = null;
    }

    public static void log(int level, String tag, String log) {
        // Reading the field once into a local means the null check and the call use the same
        // reference, even if setInstance or release changes the field in between; every forwarding
        // method below follows this pattern.
        Alog alog = instance;
        if (alog != null) {
            alog.log(level, tag, log);
        }
    }

    public static void logWithTimeRange(int level, String tag, String log, long startMilli,
                                        long endMilli) {
        Alog alog = instance;
        if (alog != null) {
            alog.logWithTimeRange(level, tag, log, startMilli, endMilli);
        }
    }

    public static void flush() {
        Alog alog = instance;
        if (alog != null) {
            alog.flush();
        }
    }

    public static void sync() {
        Alog alog = instance;
        if (alog != null) {
            alog.sync();
        }
    }

    public static void setLevel(int level) {
        Alog alog = instance;
        if (alog != null) {
            alog.setLevel(level);
        }
    }

    public static void setCacheSize(int byteSize) {
        Alog alog = instance;
        if (alog != null) {
            alog.setCacheSize(byteSize);
        }
    }

    public static void setConsoleEnabled(boolean consoleEnabled) {
        Alog alog = instance;
        if (alog != null) {
            alog.setConsoleEnabled(consoleEnabled);
        }
    }

    /**
     * The level shortcuts map verbose, debug, info, warn and error to 0 through 4 in that order,
     * so for example warn("net", msg) becomes log(3, "net", msg).
     */
    public static void verbose(String tag, String log) {
        log(0, tag, log);
    }

    public static void debug(String tag, String log) {
        log(1, tag, log);
    }

    public static void info(String tag, String log) {
        log(2, tag, log);
    }

    public static void warn(String tag, String log) {
        log(3, tag, log);
    }

    public static void error(String tag, String log) {
        log(4, tag, log);
    }

    public static File[] getLogFiles(String keywords, String sep, long startMilli, long endMilli) {
        Alog alog = instance;
        if (alog != null) {
            return alog.getLogFiles(keywords, sep, startMilli, endMilli);
        }
        // Returns an empty array rather than null, so callers can loop over the result without a
        // check.
        return new File[0];
    }

    public static HashMap<String, String> getInfoMap() {
        Alog alog = instance;
        if (alog != null) {
            return alog.getInfoMap();
        }
        // Unlike getLogFiles, this returns null when no instance is set, so callers must check for
        // it.
        return null;
    }

    public static String getStatus() {
        Alog alog = instance;
        return alog != null ? alog.getStatus() : "default log instance is null";
    }

    public static long getBytesWritten() {
        Alog alog = instance;
        return alog != null ? alog.getBytesWritten() : 0;
    }

    public static long getLogCount() {
        Alog alog = instance;
        return alog != null ? alog.getLogCount() : 0;
    }

    public static long getDroppedCount() {
        Alog alog = instance;
        return alog != null ? alog.getDroppedCount() : 0;
    }

    public static long getPendingCount() {
        Alog alog = instance;
        return alog != null ? alog.getPendingCount() : 0;
    }

}
