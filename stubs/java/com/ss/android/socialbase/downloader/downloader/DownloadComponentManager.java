package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

/**
 * Stand-in for the vendor downloader SDK's (socialbase appdownloader, no public artifact) component
 * registry: the application context the host gave it (null until set).
 */
public final class DownloadComponentManager {
    private static volatile Context sAppContext;

    private DownloadComponentManager() {
    }

    public static void setAppContext(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
