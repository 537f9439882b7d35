/*
 * Holds one lazily created wrapper around the private "apk_download" preferences file, used to
 * look up stored download ids by key.
 */
package com.draberen.moreapps.download;

import android.content.Context;
import android.content.SharedPreferences;

public class ApkDownloadPrefs {
    private static ApkDownloadPrefs sInstance;
    private SharedPreferences prefs;

    private ApkDownloadPrefs() {
    }

    /**
     * The first caller's context is the one used to open the preferences. Later calls return the
     * same instance whatever context they pass.
     */
    public static ApkDownloadPrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApkDownloadPrefs();
            sInstance.init(context);
        }
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        return this.prefs;
    }

    private void init(Context context) {
        this.prefs = context.getSharedPreferences("apk_download", Context.MODE_PRIVATE);
    }

    /**
     * Returns -1 when the key is absent. Callers treat any negative id as "no download recorded".
     */
    public long getDownloadId(String key) {
        return getPrefs().getLong(key, -1);
    }
}
