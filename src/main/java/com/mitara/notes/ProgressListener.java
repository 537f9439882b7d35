/*
 * Callback pair: onProgress receives a long progress value, and onComplete signals the end.
 */
package com.mitara.notes;

public interface ProgressListener {
    void onProgress(long progress);
    void onComplete();
}
