/*
 * Writes debug lines to logcat under the fixed tag Tracker.
 */
package com.draberen.trackerlib.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String msg) {
        Log.d("Tracker", msg);
    }
}
