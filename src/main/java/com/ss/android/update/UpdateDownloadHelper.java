/*
 * Wraps the app downloader in a singleton. It queues an APK download with the caller's install,
 * network and confirmation options. It also decides whether a finished package for a URL is still
 * on disk and not yet installed, and clears a finished record. Download state is looked up by URL
 * through getDownloadInfo, so each method needs the same URL that started the download.
 */
package com.ss.android.update;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;

import unnamed.DownloadErrorHelper;
import unnamed.UpdateDownloadListener;

public class UpdateDownloadHelper {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static UpdateDownloadHelper instance = new UpdateDownloadHelper();

    private UpdateDownloadHelper() {
    }

    public static UpdateDownloadHelper getInstance() {
        return instance;
    }

    int parseError(Context context, Throwable throwable) {
        return DownloadErrorHelper.parseErrorCode(context, throwable);
    }

    /**
     * Returns the value addDownloadTask gives for the built task. The listener is handed to the
     * task builder unchanged.
     */
    int startDownload(String url, String name, Context context, boolean downAutoInstall, boolean downWifi, boolean showConfirm, UpdateDownloadListener iUpdateDownloadListener) {
        com.ss.android.socialbase.appdownloader.DownloadTaskBuilder request = new com.ss.android.socialbase.appdownloader.DownloadTaskBuilder(context, url)
                .setName(name)
                .setAutoInstall(downAutoInstall)
                .setOnlyWifi(downWifi)
                .setShowConfirm(showConfirm)
                .setListener(iUpdateDownloadListener);
        return com.ss.android.socialbase.appdownloader.AppDownloader.getInstance().addDownloadTask(request);
    }

    boolean isApkDownloaded(Context context, String url) {
        DownloadInfo downloadInfo = com.ss.android.socialbase.appdownloader.AppDownloader.getInstance().getDownloadInfo(context, url);
        // A missing record, save path or file name each means there is no package to reuse.
        if (downloadInfo == null) {
            return false;
        } else {
            if (TextUtils.isEmpty(downloadInfo.getSavePath())) {
                return false;
            }
            if (TextUtils.isEmpty(downloadInfo.getName())) {
                return false;
            }
            // An APK that is already installed on the device counts as not downloaded.
            if (com.ss.android.socialbase.appdownloader.AppDownloadUtils.isApkInstalled(context, downloadInfo.getSavePath(), downloadInfo.getName())) {
                return false;
            }
            // -3 marks a finished download; the file must also still exist
            File file = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            return downloadInfo.getStatus() == -3 && file.exists();
        }
    }

    void cleanDownloadedApk(Context context, String url) {
        DownloadInfo downloadInfo = com.ss.android.socialbase.appdownloader.AppDownloader.getInstance().getDownloadInfo(context, url);
        // Only a record with the finished status also checked in isApkDownloaded is cleared. A
        // record with any other status is left alone.
        if (downloadInfo != null && downloadInfo.getStatus() == -3) {
            com.ss.android.socialbase.appdownloader.AppDownloader.clearDownloadData(context, downloadInfo.getId());
        }
    }
}
