/*
 * Keeps per-app string values in one private preferences file and passes each write on to the
 * listeners registered for that app and key. Keys are stored as appId + "_" + key, so appId "1128"
 * with key "cdid" becomes "1128_cdid". A listener that registers after a write still gets the
 * current value at once, so it does not matter whether register or put runs first.
 */
package com.bytedance.bdinstall;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Values the install SDK shares per app id (cdid, device token), kept in the "bdinstall_shared"
 * preferences; listeners registered for an app id and key hear each new value.
 */
final class SettingsStore {
    interface ChangeListener {
        void onChanged(String value, String appId);
    }

    private static volatile SettingsStore instance;
    private final SharedPreferences prefs;
    private final Map<String, List<ChangeListener>> listeners = new ConcurrentHashMap<>();

    private SettingsStore(Context context) {
        prefs = context.getSharedPreferences("bdinstall_shared", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking: the volatile instance lets threads skip the lock once it is set, and
     * only the application context is kept.
     */
    static SettingsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    void put(String appId, String key, String value) {
        // apply writes to disk in the background but updates the in-memory map at once, so a
        // register right after this sees the value; listeners are then called on the caller's
        // thread.
        prefs.edit().putString(appId + "_" + key, value).apply();
        List<ChangeListener> list = listeners.get(appId + "_" + key);
        if (list != null) {
            for (ChangeListener l : list) {
                l.onChanged(value, appId);
            }
        }
    }

    /** Registers the listener and hands it the value kept so far, if any. */
    void register(String appId, String key, ChangeListener listener) {
        String k = appId + "_" + key;
        List<ChangeListener> list = listeners.get(k);
        if (list == null) {
            // A CopyOnWriteArrayList lets put iterate while another thread adds a listener;
            // registering the same listener twice makes it hear each value twice.
            list = new CopyOnWriteArrayList<>();
            listeners.put(k, list);
        }
        list.add(listener);
        String value = prefs.getString(k, null);
        if (value != null) {
            listener.onChanged(value, appId);
        }
    }
}
