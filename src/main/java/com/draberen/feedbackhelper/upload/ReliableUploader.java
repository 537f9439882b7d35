/*
 * Runs one report upload through a ReportSender and keeps the report's state in step with it. The
 * report is marked transmitting before sending. When the result arrives, the report is marked
 * fully archived on success or transmit-failed otherwise, and only then does the caller's status
 * hear the result.
 */
package com.draberen.feedbackhelper.upload;

import android.content.Context;
import android.content.ContextWrapper;

import com.draberen.feedbackhelper.utils.ComplainReport;

/**
 * Hands a report to ReportSender (which retries a failed send three times) and keeps the report's
 * state in step with the result.
 */
public class ReliableUploader extends ContextWrapper {

    public ReliableUploader(Context base) {
        // Wraps the application context rather than the one passed in, so an activity given here
        // is not retained.
        super(base.getApplicationContext());
    }

    public void upload(final ComplainReport report, final UploadStatus status) {
        report.setState(ComplainReport.ReportState.TRANSMITTING);
        new ReportSender(this, new UploadStatus() {
            @Override
            public void onResult(Result result) {
                // Any result other than SUCCESSFUL counts as a failure.
                report.setState(result == Result.SUCCESSFUL
                        ? ComplainReport.ReportState.ARCHIVED_FULL : ComplainReport.ReportState.TRANSMIT_FAILED);
                status.onResult(result);
            }
        }).send(report);
    }
}
