/*
 * Reports every device as unsupported: isSupported ignores its context and returns false.
 */
package com.mitara.notes.utils;

import android.content.Context;

public class DeviceUtils {
    public static boolean isSupported(Context context) {
        return false;
    }
}
