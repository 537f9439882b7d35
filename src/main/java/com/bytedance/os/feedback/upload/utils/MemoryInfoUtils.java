/*
 * Reads total and currently available device memory from ActivityManager as a two-element array.
 */
package com.bytedance.os.feedback.upload.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device memory figures.
 */
public class MemoryInfoUtils {
    /** {total, available} memory in bytes; zeros when unknown. */
    public static long[] getMemoryInfo(Context context) {
        // context must not be null; only a missing service gives the zero pair.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return new long[]{0, 0};
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return new long[]{mi.totalMem, mi.availMem};
    }
}
