/*
 * Reads the active network once per call and maps it to an availability flag, a Wi-Fi flag, a
 * NetworkType or the short access-type text; any failure to read it counts as no network.
 */
package com.bytedance.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's connectivity as the SDKs ask for it: whether a network is up, whether it is Wi-Fi,
 * and its type.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public enum NetworkType {
        NONE, MOBILE, MOBILE_2G, MOBILE_3G, WIFI, MOBILE_4G
    }

    /** How a request body is compressed before it is sent. */
    public enum CompressType {
        GZIP, DEFLATER
    }

    /**
     * A missing service or a thrown exception, such as a denied permission, yields null, which
     * every caller treats as no network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A Wi-Fi link that is known but not available counts as not Wi-Fi.
        return info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isAvailable()) return NetworkType.NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetworkType.WIFI;
        // Any transport that is neither Wi-Fi nor mobile, such as Ethernet, is reported as MOBILE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NetworkType.MOBILE;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            // Subtypes not listed, such as HSUPA or newer radio types, also come back as plain
            // MOBILE.
            default:
                return NetworkType.MOBILE;
        }
    }

    /** The type as the servers take it in the "ac" parameter: wifi, 2g, 3g, 4g, mobile or "". */
    public static String getNetworkAccessType(Context context) {
        // Example: an LTE connection gives MOBILE_4G and so "4g", while NONE falls to the default
        // and gives an empty string.
        switch (getNetworkType(context)) {
            case WIFI: return "wifi";
            case MOBILE_2G: return "2g";
            case MOBILE_3G: return "3g";
            case MOBILE_4G: return "4g";
            case MOBILE: return "mobile";
            default: return "";
        }
    }
}
