package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor downloader SDK's (socialbase appdownloader, no public artifact) component
 * registry: the application context the host gave it. This app never initialises the downloader,
 * so there is none.
 */
public final class DownloadComponentManager {
    private DownloadComponentManager() {
    }

    private static ExecutorService chunkExecutor;

    /** The pool that runs the chunk readers. */
    public static synchronized ExecutorService getChunkExecutor() {
        if (chunkExecutor == null) {
            chunkExecutor = Executors.newCachedThreadPool();
        }
        return chunkExecutor;
    }

    public static Context getAppContext() {
        return null;
    }
}
