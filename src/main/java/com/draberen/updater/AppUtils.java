/*
 * Static helpers for an updater: compare the installed versionCode with a server's, check
 * connectivity, open a market page, and enqueue, poll and checksum an APK download through
 * DownloadManager. None of them keep state, and each call queries the system services afresh.
 */
package com.draberen.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Package, network, market and download helpers of the legacy updater. */
public class AppUtils {

    public static int getAppCode(Context context) {
        try {
            // 0 on a failed lookup, so any positive server code then counts as newer.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static boolean isNeedUpdate(Context context, int versionCode) {
        // Strictly greater: server 12 against installed 12 gives false.
        return versionCode > getAppCode(context);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // False when offline or on any non-mobile connection such as Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static Intent marketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean canOpenMarket(Context context) {
        // Builds the link with this app's own package, so it asks whether any market app handles
        // such links, not whether a given app is listed.
        return !context.getPackageManager().queryIntentActivities(marketIntent(context.getPackageName()), 0).isEmpty();
    }

    public static void openMarket(Context context, String packageName) {
        // startActivity throws ActivityNotFoundException when nothing handles the link;
        // canOpenMarket can be checked first.
        context.startActivity(marketIntent(packageName));
    }

    public static long enqueueDownload(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Saved to the app's external files Downloads folder under the name getFileName derives
        // from the URL.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, getFileName(Uri.parse(url)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is the value that isDownloading later expects.
        return dm.enqueue(request);
    }

    /** A download still pending, running or paused. */
    public static boolean isDownloading(Context context, long downloadId) {
        // A negative id is taken as no download, and the query is skipped.
        if (downloadId < 0) {
            return false;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // try-with-resources closes the cursor, and a null cursor falls through to false.
        try (Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (c != null && c.moveToFirst()) {
                // A missing row, or a successful or failed download, ends with false.
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                        || status == DownloadManager.STATUS_PAUSED;
            }
        }
        return false;
    }

    public static String getFileName(Uri uri) {
        // Example: ".../app-2.1" becomes "app-2.1.apk", ".../app.apk" is kept as is, and a URL
        // with no path segment gives "update.apk".
        String name = uri.getLastPathSegment();
        if (name == null) {
            return "update.apk";
        }
        return name.endsWith(".apk") ? name : name + ".apk";
    }

    /** Lower-case hex MD5 of the file, or null when it cannot be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // Reads in 8192-byte chunks until read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // %02x keeps leading zeros, so the 16-byte digest always becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
