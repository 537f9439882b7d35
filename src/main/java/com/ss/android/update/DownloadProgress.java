/*
 * A mutable holder the caller passes to UpdateController.getProgress, which fills it through set.
 */
package com.ss.android.update;

/**
 * Bytes received and total of the running download; width/height carry the same two values for the
 * progress screen.
 */
public class DownloadProgress {
    public int downloaded;
    public int total;
    public int width;
    public int height;

    void set(int downloaded, int total) {
        // Chained assignment writes each value into two fields at once.
        this.downloaded = this.width = downloaded;
        this.total = this.height = total;
    }
}
