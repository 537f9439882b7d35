/*
 * Adds an integer progress callback to the status listener contract.
 */
package com.ss.android.update;

public interface UpdateProgressListener extends UpdateStatusListener{
    void onProgress(int progress);
}
