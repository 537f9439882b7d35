/*
 * Singleton over the private settings_cache preferences, holding one JSON snapshot per tag under
 * settings_<tag> and one local_overrides JSON object. putSettings writes a SettingsData's
 * settings, version, create time and expire time, and getSettings rebuilds it from the same keys.
 * Writes go through apply, so later reads see them at once while the disk write happens in the
 * background.
 */
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SettingsData;

/**
 * Keeps the last settings per tag, and the local overrides (values set on the device that win over
 * the server's), in the "settings_cache" preferences.
 */
public class SettingsCacheStore {
    private static volatile SettingsCacheStore instance;
    private final SharedPreferences prefs;

    private SettingsCacheStore(Context context) {
        prefs = context.getSharedPreferences("settings_cache", Context.MODE_PRIVATE);
    }

    public static SettingsCacheStore getInstance(Context context) {
        // The first caller's context is kept; later context arguments are ignored.
        if (instance == null) {
            synchronized (SettingsCacheStore.class) {
                if (instance == null) {
                    instance = new SettingsCacheStore(context);
                }
            }
        }
        return instance;
    }

    /** Whether local overrides are present. */
    public boolean isEnabled() {
        // True whenever the key exists, even if it holds an empty object.
        return prefs.contains("local_overrides");
    }

    public JSONObject getCachedJson() {
        try {
            // Missing or malformed overrides give an empty object, never null.
            return new JSONObject(prefs.getString("local_overrides", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Drops the local overrides. */
    public void clear() {
        prefs.edit().remove("local_overrides").apply();
    }

    public void putSettings(String tag, SettingsData data) {
        try {
            JSONObject o = new JSONObject();
            o.put("settings", data.getSettingsJson());
            o.put("version", data.getVersion());
            o.put("create_time", data.getCreateTime());
            o.put("expire_time", data.getExpireTime());
            // Tag main is stored under settings_main; a JSONException leaves the old entry in
            // place.
            prefs.edit().putString("settings_" + tag, o.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /** The settings last stored for the tag, or null. */
    public SettingsData getSettings(String tag) {
        String s = prefs.getString("settings_" + tag, null);
        if (s == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(s);
            // Missing times read as 0 and a missing version as null; malformed text gives null.
            return new SettingsData(o.optJSONObject("settings"), o.optString("version", null),
                    o.optLong("create_time"), o.optLong("expire_time"));
        } catch (JSONException e) {
            return null;
        }
    }
}
