/*
 * Looks up a platform system property by key, returning def when it has no value.
 */
package com.mitara.notes.utils;

import android.os.SystemProperties;

/** Reads a system property, with a default when it is unset. */
public class SystemPropertyUtils {
    public static String getProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
