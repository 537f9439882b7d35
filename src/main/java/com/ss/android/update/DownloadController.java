/*
 * Implemented by UpdateDialog, where start3 shows it and isRunning reports visibility.
 */
package com.ss.android.update;

public interface DownloadController {
    void start3();

    boolean isRunning();
}
