/*
 * Singleton over the private settings_meta preferences, holding three entries for each interface
 * key k: k_version, k_token and k_auto_test. needsUpdate joins it with SettingsCacheStore by
 * comparing a tag's cached settings version against the token last stored for the key.
 */
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import unnamed.SettingsData;

/**
 * Meta data of the settings storage (versions and update tokens per settings interface); its class
 * is the lock the storage factories are created under.
 */
public class SettingsMetaStore {
    private static volatile SettingsMetaStore instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SettingsMetaStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings_meta", Context.MODE_PRIVATE);
    }

    public static SettingsMetaStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsMetaStore.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton holds no shorter-lived
                    // context.
                    instance = new SettingsMetaStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** The schema version the interface's values were stored under (0: none yet). */
    public int getVersion(String key) {
        return prefs.getInt(key + "_version", 0);
    }

    /**
     * apply makes the new value visible to getVersion at once.
     */
    public void setVersion(String key, int version) {
        prefs.edit().putInt(key + "_version", version).apply();
    }

    public void setUpdateToken(String key, String token) {
        prefs.edit().putString(key + "_token", token).apply();
    }

    /** True when the cache of the tag holds a newer settings version than the interface applied. */
    public boolean needsUpdate(String key, String tag) {
        SettingsData cached = SettingsCacheStore.getInstance(context).getSettings(tag);
        // A missing cache gives false. Cached version v2 against token v1, or against no token
        // yet, gives true. Equal strings, or both null, give false.
        return cached != null && !TextUtils.equals(cached.getVersion(), prefs.getString(key + "_token", null));
    }

    /** Auto-test mode reloads an interface from the cache once. */
    public boolean isAutoTestLoaded(String key) {
        // False until setAutoTestLoaded is called; nothing here resets it.
        return prefs.getBoolean(key + "_auto_test", false);
    }

    public void setAutoTestLoaded(String key) {
        prefs.edit().putBoolean(key + "_auto_test", true).apply();
    }
}
