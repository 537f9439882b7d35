/*
 * Reads the app's version name from the package manager and the current process name from the
 * process's own command line, catching any failure. A failed or empty version falls back to
 * "unknown", and a failed or blank process name gives null.
 */
package com.bytedance.android.alog;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 通用工具类
 */
class AppUtils {

    static String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            //ignore
        }
        // Covers both a thrown exception and package info whose versionName is null or empty.
        if (TextUtils.isEmpty(versionName)) {
            versionName = "unknown";
        }
        return versionName;
    }

    static String getProcessName(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim removes every char at or below U+0020, NUL padding included, so a line that
                // is only padding ends up empty and falls through to null.
                processName = processName.trim();
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            }
        } catch (Exception e) {
            //ignore
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
}
