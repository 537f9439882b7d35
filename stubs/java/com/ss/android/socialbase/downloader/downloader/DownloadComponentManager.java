package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

/**
 * Stand-in for the vendor downloader SDK's (socialbase appdownloader, no public artifact) component
 * registry: the application context the host gave it. This app never initialises the downloader,
 * so there is none.
 */
public final class DownloadComponentManager {
    private DownloadComponentManager() {
    }

    public static Context getAppContext() {
        return null;
    }
}
