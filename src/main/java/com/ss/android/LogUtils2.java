/*
 * Routes log messages either to the logger held by AppContext or, when none is set, to the
 * bytedance Logger chosen by Android priority. Every convenience method funnels into println,
 * which first folds an optional throwable's stack trace into the message.
 */
package com.ss.android;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.Logger;

import unnamed.AppContext;

public class LogUtils2 {
    public static void println(int priority, String category, String message, Throwable e) {
        // The stack trace goes after a newline, or becomes the whole message when the message is
        // empty, so an exception is never dropped.
        if (e != null) {
            if (TextUtils.isEmpty(message)) {
                message = Log.getStackTraceString(e);
            } else {
                message += '\n' + Log.getStackTraceString(e);
            }
        }
        // A call with an empty message and no throwable logs nothing at all.
        if (!TextUtils.isEmpty(message)) {
            // A registered logger receives every priority unchanged; only the fallback path
            // filters by priority.
            if (AppContext.getLogger() != null) {
                AppContext.getLogger().println(priority, category, message);
            } else {
                // ASSERT shares the error level because Logger is only called here at five levels.
                switch (priority) {
                    case Log.VERBOSE:
                        Logger.v(category, message);
                        break;

                    case Log.DEBUG:
                        Logger.d(category, message);
                        break;

                    case Log.INFO:
                        Logger.i(category, message);
                        break;

                    case Log.WARN:
                        Logger.w(category, message);
                        break;

                    case Log.ERROR:
                    case Log.ASSERT:
                        Logger.e(category, message);
                        break;

                    // Unknown priorities, for example 0, are silently dropped on the fallback
                    // path.
                    default:
                        break;
                }
            }
        }
    }

    public static void v(String category, String message) {
        println(Log.VERBOSE, category, message, null);
    }

    public static void w(String category, String message, Throwable e) {
        println(Log.WARN, category, message, e);
    }

    public static void d(String category, String message) {
        println(Log.DEBUG, category, message, null);
    }

    public static void e(String category, String message, Throwable e) {
        println(Log.ERROR, category, message, e);
    }

    public static void logError(String category, String content) {
        LogUtils2.e(category, content, null);
    }

    public static void logWarning(String category, String content) {
        LogUtils2.w(category, content, null);
    }
}
