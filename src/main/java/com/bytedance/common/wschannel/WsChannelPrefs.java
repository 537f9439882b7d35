/*
 * Wraps one private preferences file in a lazily created process-wide instance that holds the
 * application context; reads fall back to defaults when a key was never written.
 */
package com.bytedance.common.wschannel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The websocket channel's stored settings: the registered apps (JSON) and whether frontier is on.
 */
public class WsChannelPrefs {
    private static volatile WsChannelPrefs instance;
    private final SharedPreferences prefs;

    private WsChannelPrefs(Context context) {
        prefs = context.getSharedPreferences("ws_channel_prefs", Context.MODE_PRIVATE);
    }

    public static WsChannelPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (WsChannelPrefs.class) {
                if (instance == null) {
                    instance = new WsChannelPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getWsApps() {
        // An empty string means no apps were saved yet.
        return prefs.getString("ws_apps", "");
    }

    public void saveWsApps(String json) {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().putString("ws_apps", json).apply();
    }

    public boolean isPushSdkEnabled() {
        // Reads true until something writes "frontier_enabled" as false.
        return prefs.getBoolean("frontier_enabled", true);
    }
}
