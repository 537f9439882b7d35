/*
 * Looks up package metadata through the PackageManager and returns a default instead of throwing:
 * "unknown" for the label and version name, and null for the ApplicationInfo. getAppLabel builds
 * on getApplicationInfo, so a package that cannot be found leaves it with a null info, and any
 * exception from the label lookup is printed and keeps "unknown".
 */
package com.bytedance.os.feedback.upload.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppPackageUtils {
    public static String getAppLabel(Context context, String pkgName) {
        String appLabel = "unknown";
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return appLabel;
            }

            // getApplicationLabel returns a CharSequence, so a non-String label fails this cast
            // with ClassCastException, and the broad catch turns that into "unknown".
            appLabel = (String) pm.getApplicationLabel(getApplicationInfo(context, pkgName));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return appLabel;
    }

    public static ApplicationInfo getApplicationInfo(Context context, String pkgName) {
        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return appInfo;
            }

            // Flags 0 asks only for basic package info. Only NameNotFoundException is caught here,
            // so any other runtime exception reaches the caller.
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                appInfo = packageInfo.applicationInfo;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        return appInfo;
    }

    public static String getVersionName(Context context, String pkgName) {
        String versionName = "unknown";
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return versionName;
            }

            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                // versionName can itself be null, in which case null replaces the "unknown"
                // default.
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        return versionName;
    }

}
