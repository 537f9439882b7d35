package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.IDownloadListener;

/**
 * Stand-in for the vendor app downloader's (socialbase, no public artifact) task request.
 */
public class DownloadTaskBuilder {
    final Context context;
    final String url;
    String name;
    boolean onlyWifi;
    IDownloadListener listener;

    public DownloadTaskBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public DownloadTaskBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public DownloadTaskBuilder setAutoInstall(boolean autoInstall) {
        return this;
    }

    public DownloadTaskBuilder setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
        return this;
    }

    public DownloadTaskBuilder setShowConfirm(boolean showConfirm) {
        return this;
    }

    public DownloadTaskBuilder setListener(IDownloadListener listener) {
        this.listener = listener;
        return this;
    }
}
