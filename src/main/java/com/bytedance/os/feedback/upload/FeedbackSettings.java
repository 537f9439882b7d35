/*
 * Static front door of the feedback SDK. The host stores a FeedbackConfig with setConfig, then
 * calls init, after which submitReport hands reports to the process-wide FeedbackAgent. The agent
 * is created lazily by FeedbackUploaderHolder on first use, so any of these calls may be the one
 * that creates it.
 */
package com.bytedance.os.feedback.upload;

import android.content.Context;

import java.util.ArrayList;

/**
 * Entry of the feedback SDK: configuration, the agent that queues reports, and the server URLs.
 */
public class FeedbackSettings {
    public static FeedbackConfig configProvider;
    public static String region = "CN";
    public static String configuredRegion = "CN";
    public static String domesticUrl = "https://feedback.example/";
    public static String overseaUrl = "https://feedback.example/";
    public static String language;
    /** Folder of recorded audio attached to reports; none by default. */
    public static String reportTag;

    public static void setConfig(FeedbackConfig config) {
        configProvider = config;
    }

    public static void init(Context context, ReportCallback callback, String deviceId) {
        // setConfig has to run first: with no config the device id is dropped and getDeviceId
        // keeps returning the app key.
        if (configProvider != null) {
            configProvider.deviceId = deviceId;
        }
        agent().init(context, callback);
    }

    /** Queues a report: category, subject, description, contact, the log file and image paths. */
    public static void submitReport(int id, String category, String subject, String description, String contact,
                                    String logPath, ArrayList<String> imagePaths) {
        agent().submitReport(id, category, subject, description, contact, logPath, imagePaths);
    }

    /** Makes sure the agent runs; a report starts uploading as soon as it is submitted. */
    public static void startUpload() {
        agent();
    }

    private static FeedbackAgent agent() {
        // getInstance creates a FeedbackAgent when none exists, so the cast holds unless instance
        // was assigned another subclass.
        return (FeedbackAgent) FeedbackUploaderHolder.getInstance();
    }
}
