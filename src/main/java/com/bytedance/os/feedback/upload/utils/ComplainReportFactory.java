/*
 * Creates new ComplainReport objects and timestamped working directories under the feedback root.
 * createReport copies the caller's fields, starts the report in the WAIT_USER_INPUT state, joins
 * the tags into one delimited string and fills device fields from the package name, system
 * properties and app version. createOthersDir names a folder "others@" plus the current time,
 * formatted with the shared timestampFormat.
 */
package com.bytedance.os.feedback.upload.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ComplainReportFactory {
    /**
     * simple date format
     */
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSSZ");

    /**
     * report factory
     * @param context report context
     * @param timestamp report time stamp
     * @param title report title
     * @param appId report appid
     * @param contact report contact
     * @param sessionId report sessionid
     * @param log_path report log path
     * @param tags report tags
     * @return new report object
     */
    public static ComplainReport createReport(Context context, int timestamp,
                                              String title, String appId, String contact,
                                              String sessionId, String log_path, ArrayList<String> tags) {
        ComplainReport report = new ComplainReport();
        report.setTimestamp(timestamp);
        // The date is always the current time and does not depend on the timestamp argument.
        report.setDate(new Date());
        report.setState(ComplainReport.State.WAIT_USER_INPUT);
        report.setTitle(title);
        report.setAppId(appId);
        report.setContact(contact);
        report.setSessionId(sessionId);
        report.setLogPath(log_path);
        StringBuilder builder = new StringBuilder();
        // Each tag is followed by "^|^", so ["a","b"] becomes "a^|^b^|^", with a trailing
        // separator. A null or empty list stores "".
        if (tags != null && !tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                builder.append(tags.get(i) + "^|^");
            }
        }

        report.setTags(builder.toString());
        // Extra info, manufacturer and model all receive the application's package name.
        report.setExtraInfo(context.getApplicationContext().getPackageName());
        report.setManufacturer(context.getApplicationContext().getPackageName());
        report.setModel(context.getApplicationContext().getPackageName());
        report.setBuildNumber(SystemPropertyUtils.getRomVersion());
        // The OS version comes from the baseband system property, and "unknown" is used when that
        // property is absent.
        report.setOsVersion(DeviceInfoUtils.getSystemProperty("gsm.version.baseband", "unknown"));
        report.setNickname(DeviceInfoUtils.getAppVersion(context));

        return report;
    }

    public static File createOthersDir() {
        File dir = null;
        String parentPath = DeviceInfoUtils.getFeedbackRootPath();
        // With no root path, null is returned and nothing is created on disk.
        if (parentPath == null) {
            return dir;
        }

        String dateTm = timestampFormat.format(new Date(System.currentTimeMillis()));
        String dirName = parentPath + File.separator + "others@" + dateTm;
        dir = new File(dirName);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so callers get a File that may not exist if
            // creation failed.
            dir.mkdirs();
        }

        FeedbackLog.debug("GenerateHelper", "make dir: " + dirName);

        return dir;
    }

}
