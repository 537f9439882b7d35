/*
 * Static helpers for the feedback SDK: network and app-version checks, copy and recursive delete
 * of report files, and formatting of dates, image dimensions and byte counts. None of them keeps
 * state. Copy logs its failures and delete ignores them, so neither throws on I/O problems.
 */
package com.bytedance.os.feedback.upload.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device, file and format helpers of the feedback SDK.
 */
public class DeviceInfoUtils {
    public static boolean isNetworkAvailable(Context context) {
        // Any missing link gives false: a null context, no connectivity service, no active
        // network, or a network that is not connected.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersion(Context context) {
        try {
            // Any lookup failure, including a null context, gives an empty string; a package that
            // declares no version name returns null.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** A system property through android.os.SystemProperties, or the default. */
    public static String getSystemProperty(String key, String def) {
        String v = SystemPropertyUtils.getSystemProperty(key);
        // An empty property counts as unset, so the default is returned for both null and empty.
        return v == null || v.isEmpty() ? def : v;
    }

    /** Folder under the app's files that holds report working copies, created on demand. */
    public static String getFeedbackRootPath() {
        File dir = new File(FeedbackConfig.feedbackDir);
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }

    /** Copies a file (or a folder's files) into the target folder; missing sources are skipped. */
    public static void copyFile(String src, String dstDir) {
        if (src == null) {
            return;
        }
        File from = new File(src);
        // A folder contributes only its direct files; subfolders are skipped, not walked. A path
        // that does not exist becomes a one-element array and is then dropped by the isFile check.
        File[] files = from.isDirectory() ? from.listFiles() : new File[]{from};
        // listFiles returns null on an I/O error or an unreadable folder.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            // The target folder must already exist, and a file of the same name there is
            // overwritten. Each file's failure is logged and the loop moves on; both streams close
            // even on error.
            try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(new File(dstDir, f.getName()))) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                FeedbackLog.error("copy_file", e.getMessage(), e);
            }
        }
    }

    /** Deletes a file or a folder with its contents; null is ignored. */
    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /**
     * Deletes the children first because a folder must be empty before it can go. listFiles
     * returns null for a plain file, which ends the recursion. Failed deletes are ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    public static void deleteFiles(String[] paths) {
        // A null array throws; null entries are skipped by deleteFile.
        for (String p : paths) {
            deleteFile(p);
        }
    }

    public static String formatDate(String pattern, Date date) {
        // A new formatter per call avoids sharing SimpleDateFormat between threads. Locale.US
        // keeps month and day names the same whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(date == null ? new Date() : date);
    }

    /** "width,height" of an image file ("0,0" when it can't be read). */
    public static String getImageSize(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read and no bitmap is allocated. On failure
        // the out fields are -1, which the max clamps to 0.
        BitmapFactory.decodeFile(path, o);
        return Math.max(o.outWidth, 0) + "," + Math.max(o.outHeight, 0);
    }

    /** Bytes as "1.5 GB" style text. */
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. For example, 1536
        // becomes 1.5 in one step, giving "1.5 KB". Zero or negative counts stay in B, as "0.0 B".
        // Beyond TB the figure just grows, so 2^50 bytes gives "1024.0 TB".
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.US, "%.1f %s", v, units[u]);
    }
}
