/*
 * Assembles the JSON object a report is registered with, merging app ids from the stored
 * FeedbackConfig with the report's own fields and the app version read from the package manager.
 */
package com.bytedance.os.feedback.upload;

import android.content.Context;

import com.bytedance.os.feedback.upload.utils.ComplainReport;
import com.bytedance.os.feedback.upload.utils.DeviceInfoUtils;
import com.google.gson.JsonObject;

/**
 * The JSON a report is registered with on the feedback server.
 */
class ReportJsonBuilder {
    static JsonObject build(Context context, ComplainReport report) {
        JsonObject o = new JsonObject();
        FeedbackConfig c = FeedbackSettings.configProvider;
        // Without a config the aid, device_id and app_name keys are left out entirely.
        if (c != null) {
            o.addProperty("aid", c.getAid());
            o.addProperty("device_id", c.getDeviceId());
            o.addProperty("app_name", c.getAppName());
        }
        o.addProperty("title", report.getLabel());
        o.addProperty("feedback_type", report.getFeedbackType());
        o.addProperty("content", report.getContent());
        // The contact key carries the report's session id.
        o.addProperty("contact", report.getSessionId());
        o.addProperty("package_name", report.getPackageName());
        o.addProperty("app_version", DeviceInfoUtils.getAppVersion(context));
        o.addProperty("timestamp", report.getTimestamp());
        // getImagePaths must not return null, or this line throws.
        o.addProperty("image_count", report.getImagePaths().size());
        return o;
    }
}
