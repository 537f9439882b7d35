/*
 * Three static helpers: a connectivity code, a check for whether the device supports mobile
 * networking at all, and a hand-off to a market app for installing.
 */
package com.draberen.moreapps;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/** Network state for the more-apps list: 0 none, 1 Wi-Fi, 2 mobile. */
public class NetworkUtils {

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi returns 2, Ethernet included.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** Builds without a download path install through the app market instead. */
    public static boolean isWifiOnly(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when there is no ConnectivityManager or it reports no mobile network type. This
        // describes what the device supports, not the current connection.
        return cm == null || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null;
    }

    public static void installApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a non-activity context start the market screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
