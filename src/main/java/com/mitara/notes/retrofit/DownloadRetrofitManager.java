/*
 * A single, lazily created manager for downloads, with no converter and no extra interceptor,
 * built on the first getInstance call through the holder class.
 */
package com.mitara.notes.retrofit;

public class DownloadRetrofitManager extends RetrofitManager {
    private DownloadRetrofitManager() {
        super("https://resource.example/", true, null);
    }

    public static DownloadRetrofitManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final DownloadRetrofitManager INSTANCE = new DownloadRetrofitManager();
    }
}
