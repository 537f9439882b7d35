/*
 * Process-wide access to the update SDK's private preferences file. The typed getters fall back to
 * the caller's default, and the setters write asynchronously.
 */
package com.ss.android.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update SDK's preferences ("update_settings").
 */
public class UpdateSettings {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile UpdateSettings instance;
    private final SharedPreferences prefs;

    private UpdateSettings(Context context) {
        prefs = context.getSharedPreferences("update_settings", Context.MODE_PRIVATE);
    }

    public static UpdateSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateSettings.class) {
                if (instance == null) {
                    // The application context is stored, so passing an activity does not keep it
                    // alive, and the context given in later calls is ignored.
                    instance = new UpdateSettings(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void setInt(String key, int value) {
        // apply() returns before the write reaches disk, but a following get on the same file
        // already sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
