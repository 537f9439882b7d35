/*
 * Static helpers that build event ids from the package name and read build, package and manifest
 * data for tracker events.
 */
package com.draberen.trackerlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Event ids and the device/app fields every tracker event carries. */
public class CommonUtil {

    public static String getLaunchEventId(Context context) {
        return context.getPackageName() + "_launch";
    }

    public static String getNewStartEventId(Context context) {
        return context.getPackageName() + "_new_user";
    }

    /** The launch event's data: the time of the launch. */
    public static String getLaunchEvent() {
        // Hand-built JSON holding the current epoch milliseconds, e.g. {"time":123}.
        return "{\"time\":" + System.currentTimeMillis() + "}";
    }

    public static String getChannel(Context context) {
        try {
            // Reads the AppChannel entry of the application's manifest meta-data; a missing bundle
            // throws and gives "", while a missing key gives the string "null".
            Object channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("AppChannel");
            return String.valueOf(channel);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId() {
        return Build.SERIAL;
    }

    public static String getVersionName(Context context) {
        try {
            // Empty when the package lookup fails; versionName itself may still be null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSoftwareInfo() {
        return Build.DISPLAY;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
