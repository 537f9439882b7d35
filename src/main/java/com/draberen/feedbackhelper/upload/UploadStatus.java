/*
 * Callback that delivers the outcome of one upload as a two-value result.
 */
package com.draberen.feedbackhelper.upload;

/** Final result of one report upload, reported by ReportSender. */
public interface UploadStatus {
    enum Result { SUCCESSFUL, FAILED }

    void onResult(Result result);
}
