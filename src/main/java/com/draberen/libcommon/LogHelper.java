/*
 * Static wrappers over android.util.Log that all write under the single tag NotesLog at debug,
 * info, warning or error level. trackError and the trace methods append the first stack frame
 * outside LogHelper, found by getCallerTrace, so the line shows where the call came from.
 */
package com.draberen.libcommon;

import android.util.Log;

/**
 * The app's shared logger: lines go to logcat under one tag; trace() logs the calling method.
 */
public final class LogHelper {
    private static final String TAG = "NotesLog";

    private LogHelper() {
    }

    /**
     * log, logInfo, info and logMessage are identical info-level writes.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Error line with the caller's frame appended after a space.
     */
    public static void trackError(String msg) {
        Log.e(TAG, msg + " " + getCallerTrace());
    }

    public static void logException(Throwable e) {
        // The message is the throwable's toString, and Log.e also prints its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }

    /** Logs the method that called trace(). */
    public static void trace() {
        Log.d(TAG, getCallerTrace());
    }

    public static void trace(String msg) {
        Log.d(TAG, msg + " @ " + getCallerTrace());
    }

    /** The current thread's stack, one frame a line. */
    public static String getTraceString() {
        // The first lines are frames of getStackTrace and of LogHelper itself, above the real
        // caller.
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            sb.append(e).append('\n');
        }
        return sb.toString();
    }

    public static String getTrace() {
        return getTraceString();
    }

    /** The frame of the method that called the LogHelper method. */
    public static String getCallerTrace() {
        // A new Throwable's stack starts at this method, so LogHelper frames (this one, then trace
        // or trackError) come first and the first other frame is the caller.
        StackTraceElement[] st = new Throwable().getStackTrace();
        for (StackTraceElement e : st) {
            if (!e.getClassName().equals(LogHelper.class.getName())) {
                return e.toString();
            }
        }
        // Empty when every frame belongs to LogHelper.
        return "";
    }

    public static void flush() {
        // logcat lines are written at once; nothing is held back
    }
}
