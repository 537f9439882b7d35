/*
 * Reads Android system properties by reflectively calling android.os.SystemProperties.get through
 * ReflectUtils. getRomVersion falls back to Build.DISPLAY whenever that lookup yields null.
 */
package com.bytedance.os.feedback.upload.utils;

import android.os.Build;

public class SystemPropertyUtils {
    private static final String TAG = "O00000Oo";


    public static String getSystemProperty(String key) {
        Object result = ReflectUtils.invokeMethod(ReflectUtils.findMethod("android.os.SystemProperties", "get", String.class), null, key);
        if (result == null) return null;
        return (String) result;
    }

    public static String getRomVersion() {
        String romVersion = getSystemProperty("ro.pvr.internal.version");
        if (romVersion == null) {
            romVersion = Build.DISPLAY;
        }
        return romVersion;
    }
}
