/*
 * Starts APK downloads through the system DownloadManager and queries their status by id. It can
 * also report whether any configured app's recorded download has finished, by reading ids from
 * ApkDownloadPrefs.
 */
package com.draberen.moreapps.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.draberen.libmoreapps.R;
import com.draberen.moreapps.AppConfig;

public class DownloadHelper {
    /**
     * Saves the file under the public Downloads folder with an .apk name and shows a notification
     * on completion. Returns the DownloadManager id, or 0 with an error toast if enqueueing
     * throws.
     */
    public static long enqueueDownload(Context context, String urlStr) {
        long downloadId = 0;
        Uri uri = Uri.parse(urlStr);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // mobile and wifi networks
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(urlStr));
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        String fileName = fileNameFromUri(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                fileName);
        DownloadManager downloader = (DownloadManager) context.getSystemService("download");
        try {
            return downloader.enqueue(request);
        } catch (Exception e) {
            Toast.makeText(context, R.string.system_downloader_error, Toast.LENGTH_LONG).show();
            return downloadId;
        }
    }

    /**
     * Derives the saved file name from the last path segment. For example, ".../files/myapp"
     * becomes "myapp.apk", while "x.apk" is kept as is. A URI with no path segment gives
     * "update.apk", and a null URI gives null.
     */
    private static String fileNameFromUri(Uri uri) {
        String fileName = null;
        if (uri != null) {
            fileName = uri.getLastPathSegment();
            if (fileName == null) {
                fileName = "update.apk";
            } else if (!fileName.endsWith(".apk")) {
                fileName = fileName + ".apk";
            }
        }
        return fileName;
    }

    /**
     * Only pending or running counts as active. Paused, failed, successful and unknown ids (status
     * -1) all return false.
     */
    public static boolean isDownloadActive(Context context, long id) {
        if (id >= 0 && context != null) {
            int status = getDownloadStatus(context, id);
            if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up each key from AppConfig.appKeys with "_ID" appended and returns true on the first
     * stored id whose download succeeded.
     */
    public static boolean hasCompletedDownload(Context context) {
        AppConfig config = new AppConfig();
        for (String key : config.appKeys) {
            String keyId = key + "_ID";
            long downloadId = ApkDownloadPrefs.getInstance(context).getDownloadId(keyId);
            // status 8 is DownloadManager.STATUS_SUCCESSFUL
            if (downloadId >= 0 && context != null && getDownloadStatus(context, downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the cursor is null or has no row, for example for an id the DownloadManager
     * no longer knows.
     */
    public static int getDownloadStatus(Context context, long downloadId) {
        int status = -1;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService("download");
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    status = c.getInt(c.getColumnIndex("status"));
                }
            } finally {
                c.close();
            }
        }
        return status;
    }
}
