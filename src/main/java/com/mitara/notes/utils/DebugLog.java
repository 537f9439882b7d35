/*
 * A static logging facade: the debug and verbose overloads have empty bodies and drop their input,
 * while info, message and exception calls forward to LogHelper and error calls write to Android's
 * Log under the tag "NotesDebug". The short aliases d, e, loge and log reuse those same paths, so
 * d is silent too.
 */
package com.mitara.notes.utils;

import android.util.Log;

import com.draberen.libcommon.LogHelper;

public class DebugLog {
    public static void logDebug(String message) {
    }

    public static void logDebug(String message, String message1) {
    }

    public static void logInfo(String message) {
       LogHelper.logInfo(message);
    }

    /**
     * Joins tag and message with " --> " into the single string that LogHelper.logInfo takes here.
     */
    public static void logInfo(String tag, String msg) {
        LogHelper.logInfo(tag + " --> " + msg);
    }

    public static void logDebug(String message, Exception e) {
    }

    public static void logDebug(String message, Throwable e) {
    }

    /**
     * Only the throwable reaches LogHelper; the message argument is not logged.
     */
    public static void logException(String message, Throwable e) {
         LogHelper.logException(e);
    }

    public static void logMessage(String message) {
        logToCommon(message);
    }

    public static void logError(String message, String message1) {
        Log.e("NotesDebug", message + " --> " + message1);
    }

    public static void logVerbose(String message) {
    }

    public static void logVerbose(String message, String message1) {
    }

    public static void logToCommon(String message) {
        LogHelper.logMessage(message);
    }

    public static void d(String message) {
        logDebug(message);
    }

    public static void e(String message) {
        Log.e("NotesDebug", message);
    }

    public static void loge(String tag, String message) {
        logError(tag, message);
    }

    public static void log(String message) {
        logToCommon(message);
    }
}
