/*
 * Copies a ComplainReport's fields into a flat JSONObject under the server's keys and adds the
 * calling app's package name.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/** The structured part of a feedback report, sent before its attachment file. */
public class ReportJsonBuilder {

    public static JSONObject build(Context context, ComplainReport report) throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so null report fields are absent from
        // the output rather than sent as null.
        json.put("title", report.getTitle());
        json.put("description", report.getDescription());
        json.put("contact", report.getContactInfo());
        json.put("app_version", report.getAppVersion());
        // Falls back to the running OS release when the report has no system version.
        json.put("system_version", report.getSystemVersion() != null ? report.getSystemVersion() : Build.VERSION.RELEASE);
        json.put("locale", report.getLocale());
        json.put("package", context.getPackageName());
        json.put("has_file", report.getFileName() != null);
        // time is left out when the report has no date; otherwise it is epoch milliseconds.
        if (report.getDate() != null) {
            json.put("time", report.getDate().getTime());
        }
        return json;
    }
}
