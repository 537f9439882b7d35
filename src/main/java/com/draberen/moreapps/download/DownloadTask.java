/*
 * Starts one download per package and skips it while the id recorded for that package is still
 * active.
 */
package com.draberen.moreapps.download;

import android.content.Context;

/** Starts an app download through the system DownloadManager and records its id under "<package>_ID". */
public class DownloadTask {

    private final Context context;

    public DownloadTask(Context context) {
        this.context = context;
    }

    public void start(String packageName, String url) {
        // The key is the package name plus "_ID", the same key that is written below.
        if (DownloadHelper.isDownloadActive(context, ApkDownloadPrefs.getInstance(context).getDownloadId(packageName + "_ID"))) {
            return;
        }
        long id = DownloadHelper.enqueueDownload(context, url);
        // Overwrites the stored id, so only the newest download for each package is tracked.
        context.getSharedPreferences("apk_download", Context.MODE_PRIVATE).edit().putLong(packageName + "_ID", id).apply();
    }
}
