/*
 * Wraps the FeedbackSettings report SDK in static methods: init configures it once with app
 * identity and the manifest's AppChannel value, upload submits one report and stores the caller's
 * listener, and cancel drops that listener and calls startUpload. SDK outcomes arrive on the
 * shared uploadListener, which logs them and passes them to whichever UploadCallback is currently
 * stored.
 */
package com.draberen.feedbackhelper.upload;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.os.feedback.upload.FeedbackConfig;
import com.bytedance.os.feedback.upload.FeedbackSettings;
import com.bytedance.os.feedback.upload.ReportCallback;
import com.draberen.libcommon.LogHelper;

import java.util.ArrayList;

public class FeedbackUploader {

    /**
     * A single shared slot for the caller's listener; while it is null, outcomes are only logged.
     */
    private static UploadCallback callback;

    public interface UploadCallback {
        void onSuccess(int id);
        void onFailure(int id);
        void onInvalid(int reason);
    }

    /**
     * Registered with the SDK in init; onError forwards only the reason code and drops the report
     * id.
     */
    static ReportCallback uploadListener = new ReportCallback() {
        @Override
        public void onFinish(int id) {
            LogHelper.info("onUploadSuccess id: " + id);
            if (callback == null) {
                return;
            }
            callback.onSuccess(id);
        }

        @Override
        public void onFailure(int id) {
            LogHelper.error(" onUploadFailed id: " + id);
            if (callback == null) {
                return;
            }
            callback.onFailure(id);
        }

        @Override
        public void onError(int id, int i) {
            LogHelper.error("onUploadInvalid id: " + id + " reason: " + i);
            if (callback == null) {
                return;
            }
            callback.onInvalid(i);
        }
    };

    public static void init(Context context, String deviceId, String channelKey) {
        LogHelper.info(" init device id: " + deviceId);
        String appChannel;
        try {
            // Any exception here, including a missing meta-data bundle or AppChannel key, falls
            // back to "00000".
            appChannel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("AppChannel").toString();
        } catch (Exception e) {
            e.printStackTrace();
            appChannel = "00000";
        }
        FeedbackConfig.Builder builder = new FeedbackConfig.Builder();
        builder.setAppId(String.valueOf(1883))
                .setAppKey(deviceId)
                .setAppSecret(channelKey)
                .setAppName("notes_stone")
                .setPlatform("<APP_KEY>")
                .setProduct(appChannel)
                .setFeedbackUrl("https://feedback.example/")
                .setUseDefaults(false);
        FeedbackConfig config = builder.build();
        FeedbackSettings.setConfig(config);
        // init must run before upload, because submitReport relies on the config set just above.
        FeedbackSettings.init(context, uploadListener, deviceId);
    }

    public static void upload(String description, String contact, String file, ArrayList<String> images, UploadCallback listener) {
        // The report id is the current time in milliseconds cut to 32 bits by the int cast, so it
        // can be negative and two reports can share an id.
        FeedbackSettings.submitReport((int)System.currentTimeMillis(),
                "notes", "Functional failure", description, contact, file, images);
        // This replaces any earlier listener, so results for reports still pending from earlier
        // calls also go to this one.
        callback = listener;
    }

    public static void cancel() {
        callback = null;
        FeedbackSettings.startUpload();
    }
}
