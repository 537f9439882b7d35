/*
 * Callback contract pairing integer progress reports with a finished check.
 */
package com.ss.android.update;

public interface ProgressListener {
    void onProgress(int currentProgress);

    boolean isFinished();
}
