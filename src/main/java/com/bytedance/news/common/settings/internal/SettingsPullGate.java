/*
 * Static check that returns true only when the active network reports being connected.
 */
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A scheduled (not forced) pull goes out only while the device has a connected network.
 */
public final class SettingsPullGate {
    private SettingsPullGate() {
    }

    public static boolean shouldPull(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both mean no pull.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
