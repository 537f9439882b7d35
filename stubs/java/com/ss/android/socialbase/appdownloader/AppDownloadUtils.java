package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Stand-in for the vendor app downloader's (socialbase) utilities.
 */
public class AppDownloadUtils {
    /** True when the APK's package is installed at the same or a newer version. */
    public static boolean isApkInstalled(Context context, String savePath, String name) {
        try {
            String path = new File(savePath, name).getPath();
            PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (apk == null) {
                return false;
            }
            PackageInfo installed = context.getPackageManager().getPackageInfo(apk.packageName, 0);
            return installed.getLongVersionCode() >= apk.getLongVersionCode();
        } catch (Exception e) {
            return false;
        }
    }
}
