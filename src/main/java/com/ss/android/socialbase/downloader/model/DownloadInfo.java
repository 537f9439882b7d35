/*
 * Holds one download task's fixed identity (id, URL, save folder, file name) and its changing
 * status and byte counts; the downloader writes the changing parts and listeners read them. Each
 * volatile field shows other threads its latest write, but setBytes writes two fields, so a reader
 * can pair a new current count with an old total.
 */
package com.ss.android.socialbase.downloader.model;

/**
 * One download task: where it is saved, how far it got, its status (-3 = finished).
 */
public class DownloadInfo {
    public static final int STATUS_RUNNING = 4;
    public static final int STATUS_SUCCESSED = -3;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_CANCELED = -4;

    private final int id;
    private final String url;
    private final String savePath;
    private final String name;
    /**
     * Starts at 0, which none of the status constants use, until setStatus runs.
     */
    private volatile int status;
    private volatile long curBytes;
    private volatile long totalBytes;

    public DownloadInfo(int id, String url, String savePath, String name) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setBytes(long cur, long total) {
        curBytes = cur;
        totalBytes = total;
    }
}
