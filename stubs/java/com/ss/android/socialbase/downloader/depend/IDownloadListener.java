package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Stand-in for the vendor downloader's (socialbase) task listener.
 */
public interface IDownloadListener {
    void onStart(DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onSuccess(DownloadInfo info);

    void onFailed(DownloadInfo info, BaseException e);

    void onCanceled(DownloadInfo info);
}
