/*
 * Reads the SSID through the application context's WifiManager, giving null when the service or
 * connection info is missing or the lookup throws.
 */
package com.ss.android.update;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Device facts the update SDK reads.
 */
class DeviceUtils {
    /** SSID of the connected Wi-Fi network as the system reports it, or null. */
    static String getWifiSsid(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // Android reports a UTF-8 name wrapped in double quotes.
            return info == null ? null : info.getSSID();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
