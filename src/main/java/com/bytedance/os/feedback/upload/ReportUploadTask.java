/*
 * Packages a feedback report's logs into a zip beside them, hands the report to a ReportUploader
 * and reports the outcome through a ReportCallback. upload stores the report and runs doUpload on
 * the caller's thread. doUpload picks a starting UploadStep from the log path and report state,
 * then falls through the remaining steps: zipLogs and addFileToZip compress, and the last step
 * ends in transmit or a cancellation. handleResult maps the result to a callback and deletes the
 * files named by the report's log path and rom. The static timestamp is rewritten whenever any
 * instance builds an archive name.
 */
package com.bytedance.os.feedback.upload;

import android.content.Context;

import com.bytedance.os.feedback.upload.utils.ComplainReport;
import com.bytedance.os.feedback.upload.utils.DeviceInfoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class ReportUploadTask {
    private static final String TAG = "O0000o00";
    /**
     * Shared by all instances; each buildArchiveName call overwrites it with the formatted report
     * date.
     */
    public static String timestamp;
    public Context context;
    public ReportUploader transmitter;
    private ComplainReport report;
    public ReportCallback listener;

    public ReportUploadTask(Context context, ReportCallback uploadListener) {
        this.transmitter = new ReportUploader(context);
        this.context = context;
        this.listener = uploadListener;
    }

    /**
     * The whole pipeline runs synchronously on the calling thread, and later steps and
     * handleResult read the report from this field, so a second call replaces it.
     */
    public void upload(ComplainReport report) {
        this.report = report;
        doUpload();
    }

    private void doUpload() {
        boolean cancelledBeforeSending;
        try {
            UploadStep stage = UploadStep.PREPARE;
            cancelledBeforeSending = false;
            File file = new File(this.report.getLogPath());
            // A missing path resumes at CHANGE_LOGPATH and a plain file is sent as it is. A
            // directory already in READY_TO_TRANSMIT skips compression, and any other directory
            // starts at PREPARE.
            if (!file.exists()) {
                stage = UploadStep.CHANGE_LOGPATH;
            } else if (file.isFile()) {
                stage = UploadStep.START_TO_UPLOAD;
            } else if (this.report.getState() == ComplainReport.State.READY_TO_TRANSMIT) {
                stage = UploadStep.REMOVE_FILES;
            }
            // Computed for every start step, though START_TO_UPLOAD never uses it.
            String packageFilePath = buildArchiveName();
            // Each step falls through into the following ones.
            switch (stage) {
                case PREPARE:
                    this.report.setState(ComplainReport.State.COMPRESSING);
                case COMPRESS:
                    zipLogs(file.getAbsolutePath(), packageFilePath);
                case CHANGE_STATE:
                    // Locks on this task while the state is read and replaced. Any state other
                    // than COMPRESSING here means it changed during compression.
                    // USER_DELETED_OUTBOX drops the zip, while any other change still moves the
                    // report to READY_TO_TRANSMIT but cancels sending.
                    synchronized (this) {
                        ComplainReport.State currentState = this.report.getState();
                        if (currentState == ComplainReport.State.USER_DELETED_OUTBOX) {
                            DeviceInfoUtils.deleteFile(packageFilePath);
                            cancelledBeforeSending = true;
                        } else {
                            this.report.setState(ComplainReport.State.READY_TO_TRANSMIT);
                            cancelledBeforeSending = !ComplainReport.State.COMPRESSING.equals(currentState);
                        }
                    }
                case REMOVE_FILES:
                    // Reached after compression, or directly from a directory already marked
                    // READY_TO_TRANSMIT.
                    this.report.setRom(FeedbackSettings.reportTag);
                case CHANGE_LOGPATH:
                    // From here on the log path names the zip, which is the file handleResult
                    // later deletes.
                    this.report.setLogPath(packageFilePath);
                case START_TO_UPLOAD:
                    // CANCELLED goes through handleResult, which calls no listener for it but
                    // still deletes the files.
                    if (cancelledBeforeSending) {
                        handleResult(UploadResult.CANCELLED);
                    } else {
                        transmit();
                    }
            }
        } catch (IOException e) {
            // Code 104 marks an I/O failure while packaging. The log path deleted below may be the
            // original or the zip, depending on where the exception was thrown. The timestamp is
            // narrowed to int, so values beyond the int range wrap.
            if (listener != null) listener.onError((int) report.getTimestamp(), 104);
            DeviceInfoUtils.deleteFile(report.getLogPath());
            DeviceInfoUtils.deleteFile(report.getRom());
        }
    }

    /**
     * Example: log path /x/logs with title T and app id A gives /x/T-A@<formatted date>.zip, a
     * sibling of the logs. A path with no parent puts the zip under the root separator.
     */
    private String buildArchiveName() {
        timestamp = DeviceInfoUtils.formatDate("yyyy-MM-dd_HH-mm-ss.SSSZ", report.getDate());
        File currentDir = new File(this.report.getLogPath()).getParentFile();
        String buildPath = currentDir == null ? File.separator : currentDir.getAbsolutePath() + File.separator;
        String title = this.report.getTitle();
        String appId = this.report.getAppId();
        String buildDate = timestamp;
        return String.format("%s%s-%s@%s.zip", buildPath, title, appId, buildDate);
    }

    private void zipLogs(String path, String zipFile) throws FileNotFoundException, IOException {
        ZipOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            // FileOutputStream truncates any existing zip of the same name. Close errors are
            // swallowed so they cannot replace an exception raised while adding entries.
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            // The empty prefix means a directory source yields entries under its own name, such as
            // logs/a.txt, while a single file yields just its file name.
            addFileToZip(new File(path), out, 0, buffer, "");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Recursively writes file into out, prefixing entry names with path. The one buffer is reused
     * for every copy because the walk is sequential.
     */
    private void addFileToZip(File file, ZipOutputStream out, int depth, byte[] buffer, String path) throws FileNotFoundException, IOException {
        BufferedInputStream origin = null;
        if (file.isDirectory()) {
            // zipLogs starts at depth 0, so a directory reached at depth 20 is skipped silently
            // together with its contents.
            if (depth < 20) {
                File[] files = file.listFiles();
                // listFiles gives null on an I/O error, in which case the directory adds nothing.
                if (files != null) {
                    for (File sub : files) {
                        addFileToZip(sub, out, depth + 1, buffer, path + file.getName() + File.separator);
                    }
                }
            } else {
                return;
            }
        } else {
            try {
                origin = new BufferedInputStream(new FileInputStream(file), buffer.length);
                out.setLevel(Deflater.DEFAULT_COMPRESSION);
                ZipEntry entry = new ZipEntry(path + file.getName());
                // The fallback name keeps only the file name and drops the directory prefix.
                try {
                    out.putNextEntry(entry);
                } catch (ZipException e) {
                    // Entry name already taken: fall back to a time-prefixed name.
                    out.putNextEntry(new ZipEntry(System.currentTimeMillis() + "_" + file.getName()));
                }
                // Copies in buffer-sized chunks until read returns -1, then ends the entry.
                while (true) {
                    int count = origin.read(buffer, 0, buffer.length);
                    if (count != -1) {
                        out.write(buffer, 0, count);
                    } else {
                        out.closeEntry();
                        return;
                    }
                }
            } finally {
                if (origin != null) {
                    try {
                        origin.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }
    }

    private void transmit() {
        // The report is marked TRANSMITTING before the uploader receives it.
        if (this.report.getState() != ComplainReport.State.TRANSMITTING) {
            this.report.setState(ComplainReport.State.TRANSMITTING);
        }
        // The uploader is reset, given the report and asked for its result, in that order and all
        // on the calling thread.
        this.transmitter.reset();
        this.transmitter.upload(this.report);
        UploadResult ret = this.transmitter.waitResult();
        handleResult(ret);
    }

    /**
     * SUCCESSFUL calls onFinish, FAILED calls onFailure and TIMEOUT calls onError with 103, while
     * CANCELLED and INVALID call nothing. Whatever the result, the files at the log path and rom
     * are deleted.
     */
    private void handleResult(UploadResult result) {
        if (result == UploadResult.SUCCESSFUL) {
            if (this.listener != null) {
                this.listener.onFinish((int) this.report.getTimestamp());
            }
        } else if (result == UploadResult.FAILED) {
            if (this.listener != null) {
                this.listener.onFailure((int) this.report.getTimestamp());
            }
        } else if (result == UploadResult.TIMEOUT && this.listener != null) {
            this.listener.onError((int) this.report.getTimestamp(), 103);
        }
        DeviceInfoUtils.deleteFiles(new String[]{this.report.getLogPath(), this.report.getRom()});
    }

    /**
     * Order matters because doUpload's switch falls through from the chosen step to the end.
     * doUpload only starts at PREPARE, REMOVE_FILES, CHANGE_LOGPATH or START_TO_UPLOAD.
     */
    enum UploadStep {
        PREPARE,
        COMPRESS,
        CHANGE_STATE,
        REMOVE_FILES,
        CHANGE_LOGPATH,
        START_TO_UPLOAD
    }

    /**
     * Outcome passed to handleResult, which has no branch for INVALID.
     */
    public enum UploadResult {
        INVALID,
        CANCELLED,
        FAILED,
        SUCCESSFUL,
        TIMEOUT
    }
}
