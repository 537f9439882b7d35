/*
 * Stores updater settings in the private preference file "version_update" through one shared,
 * lazily created instance: the last update time, whether the dialog is shown, a download id and a
 * checked version code. The instance also watches that file and passes changes of the
 * "need_update" key to at most one registered listener.
 */
package com.draberen.updater;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePrefs {

    private static final String UPDATE_TIME = "update_time";
    private static final String SHOW_DEFAULT = "show_dialog";
    private static final String DOWNLOAD_ID = "download_id";
    private static final String CHECK_VERSION = "check_version";
    /**
     * Kept in a field because SharedPreferences holds registered change listeners only weakly;
     * without this reference the callback could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    public static interface OnUpdateChangeListener {
        public void onNeedUpdateChanged(boolean needUpdate);
    }

    private OnUpdateChangeListener updateChangeListener;

    private static UpdatePrefs instance;

    private SharedPreferences prefs;

    private UpdatePrefs() {
    }

    /**
     * The first caller's context opens the preferences; later calls ignore their context and
     * return the same instance.
     */
    public static UpdatePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UpdatePrefs();
            instance.initPrefs(context);
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }

    private void initPrefs(Context context) {
        prefs = context.getSharedPreferences("version_update",
                Context.MODE_PRIVATE);

        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp,
                    String key) {
                // The new value is read back with false as the default, so removing the key
                // reports false.
                if ("need_update".equals(key)
                        && updateChangeListener != null) {
                    updateChangeListener.onNeedUpdateChanged(sp.getBoolean(
                            key, false));
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public void setUpdateTime(long time) {
        getPrefs().edit().putLong(UPDATE_TIME, time).commit();
    }

    public boolean getShowDialog() {
        // Defaults to true until setShowDialog stores false.
        return getPrefs().getBoolean(SHOW_DEFAULT, true);
    }

    public void setShowDialog(boolean show) {
        getPrefs().edit().putBoolean(SHOW_DEFAULT, show).commit();
    }

    public void setDownloadId(long id) {
        getPrefs().edit().putLong(DOWNLOAD_ID, id).commit();
    }

    public long getDownloadId() {
        // -1 means no download id has been stored yet.
        return getPrefs().getLong(DOWNLOAD_ID, -1);
    }

    public void setOnUpdateChangeListener(OnUpdateChangeListener listener) {
        updateChangeListener = listener;
    }

    public void setCheckVersion(int version) {
        getPrefs().edit().putInt(CHECK_VERSION, version).commit();
    }

    public int getCheckVersion() {
        // 0 means no version has been stored yet.
        return getPrefs().getInt(CHECK_VERSION, 0);
    }
}
