/*
 * Holds one feedback report's fields and carries them across processes as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * exactly that order after the no-arg constructor has set the defaults. The accessors at the end
 * reuse several generic fields under other names. State tracks a report's lifecycle and can tell
 * which states count as uploading, and Type separates automatic reports from user reports.
 * Equality is by object identity, while the hash comes from the date.
 */
package com.bytedance.os.feedback.upload.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ComplainReport implements Parcelable {
    /**
     * The Android framework uses this to rebuild reports, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<ComplainReport> CREATOR = new Parcelable.Creator<ComplainReport>() {
        public ComplainReport createFromParcel(Parcel parcel) {
            return new ComplainReport(parcel);
        }

        public ComplainReport[] newArray(int size) {
            return new ComplainReport[size];
        }
    };
    private String category = null;
    private String description = null;
    private Date date = null;
    private String osVersionExtra = null;
    private int progress;
    private String appId = null;
    private String title = null;
    private String sessionId;
    private String attachmentPath = null;
    private String buildNumber = null;
    private String model = "unknown";
    private String contact = null;
    private String osVersion = null;
    private String ipAddress = null;
    private String anonymous = "false";
    private String nickname = null;
    private int retryCount;
    private String rom = null;
    private String extraData = "";
    private int fileCount;
    private int priority = 1;
    private String extraInfo = null;
    private String manufacturer = "unknown";
    /**
     * All field initializers, including the later ones that set state and type to null, run before
     * this body, so they do not undo these defaults.
     */
    public ComplainReport() {
        this.state = State.WAIT_USER_INPUT;
        this.type = Type.USER;
    }

    public ComplainReport(Parcel parcel) {
        // The defaults from this() are set first and then replaced field by field. Every read must
        // match the order in writeToParcel, because adding a field to only one of them shifts all
        // later values. valueOf rejects any name that is not a constant of its enum.
        this();
        this.timestamp = parcel.readLong();
        this.logPath = parcel.readString();
        this.state = State.valueOf(parcel.readString());
        this.type = Type.valueOf(parcel.readString());
        // The date always comes back non-null, rebuilt from its millisecond value.
        this.date = new Date(parcel.readLong());
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.appId = parcel.readString();
        this.contact = parcel.readString();
        this.category = parcel.readString();
        this.fileCount = parcel.readInt();
        this.retryCount = parcel.readInt();
        this.progress = parcel.readInt();
        this.osVersionExtra = parcel.readString();
        this.tags = parcel.readString();
        this.buildNumber = parcel.readString();
        this.osVersion = parcel.readString();
        this.anonymous = parcel.readString();
        this.nickname = parcel.readString();
        this.extraInfo = parcel.readString();
        this.manufacturer = parcel.readString();
        this.model = parcel.readString();
        this.sessionId = parcel.readString();
        this.extraData = parcel.readString();
        this.screenshotPath = parcel.readString();
        this.attachmentPath = parcel.readString();
        this.networkType = parcel.readString();
        this.ipAddress = parcel.readString();
        this.rom = parcel.readString();
    }

    private State state = null;

    public int describeContents() {
        return 0;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * ReportUploadTask narrows this to int when it passes it to its listener.
     */
    private long timestamp;
    private String tags = null;
    private String logPath;
    private Type type = null;
    private String screenshotPath = null;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String value) {
        logPath = value;
    }

    public State getState() {
        return state;
    }

    public void setState(State value) {
        state = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        date = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getDescription() {
        return description;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String value) {
        appId = value;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String value) {
        contact = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        category = value;
    }

    public String getTags() {
        return this.tags;
    }

    // Tags are stored joined by the "^|^" separator.
    public List<String> getTagList() {
        // Null or empty tags give an immutable empty list. Otherwise the split gives a fixed-size
        // list, so "a^|^b" becomes [a, b].
        if (TextUtils.isEmpty(getTags()))
            return Collections.emptyList();
        else {
            return Arrays.asList(getTags().split("\\^\\|\\^"));
        }
    }

    public void setTags(String value) {
        tags = value;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String value) {
        buildNumber = value;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String value) {
        osVersion = value;
    }

    public void setNickname(String value) {
        nickname = value;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String value) {
        extraInfo = value;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String value) {
        manufacturer = value;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String value) {
        model = value;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }

    public void setScreenshotPath(String value) {
        screenshotPath = value;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String value) {
        attachmentPath = value;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String value) {
        networkType = value;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String value) {
        ipAddress = value;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String value) {
        rom = value;
    }

    private String networkType = null;

    /**
     * A date must be set whenever a title is, and each call creates a new SimpleDateFormat.
     */
    public String toString() {
        if (title == null)
            return "None";
        else
            return title + " : " + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSSZ").format(getDate()) + ", " + state.name();
    }

    /**
     * state, type and date are dereferenced here, so they must be set before writing, while any
     * string field may be null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(timestamp);
        parcel.writeString(logPath);
        parcel.writeString(state.name());
        parcel.writeString(type.name());
        parcel.writeLong(date.getTime());
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(appId);
        parcel.writeString(contact);
        parcel.writeString(category);
        parcel.writeInt(fileCount);
        parcel.writeInt(retryCount);
        parcel.writeInt(progress);
        parcel.writeString(osVersionExtra);
        parcel.writeString(tags);
        parcel.writeString(buildNumber);
        parcel.writeString(osVersion);
        parcel.writeString(anonymous);
        parcel.writeString(nickname);
        parcel.writeString(extraInfo);
        parcel.writeString(manufacturer);
        parcel.writeString(model);
        parcel.writeString(sessionId);
        parcel.writeString(extraData);
        parcel.writeString(screenshotPath);
        parcel.writeString(attachmentPath);
        parcel.writeString(networkType);
        parcel.writeString(ipAddress);
        parcel.writeString(rom);
    }

    /**
     * Uses only the date, so a date must be set. Because equals is identity, equal objects always
     * share a hash.
     */
    public int hashCode() {
        return date.hashCode();
    }

    public boolean equals(Object other) {
        return super.equals(other);
    }

    /**
     * ReportUploadTask moves a report through COMPRESSING, READY_TO_TRANSMIT and TRANSMITTING, and
     * it checks for USER_DELETED_OUTBOX.
     */
    public enum State {
        BUILDING,
        WAIT_USER_INPUT,
        COLLECTING_LOGS,
        READY_TO_UPLOAD,
        READY_TO_COMPRESS,
        COMPRESSING,
        COMPRESSION_PAUSED,
        READY_TO_TRANSMIT,
        TRANSMITTING,
        READY_TO_COMPLETE,
        COMPLETING,
        READY_TO_ARCHIVE,
        ARCHIVED_FULL,
        ARCHIVED_PARTIAL,
        BUILD_FAILED,
        COMPRESS_FAILED,
        TRANSMIT_FAILED,
        COMPLETE_FAILED,
        USER_DELETED_OUTBOX,
        USER_DELETED_DRAFT;

        /**
         * True for seven states, COLLECTING_LOGS through READY_TO_COMPLETE, but not for
         * COMPRESSION_PAUSED. A null state gives false because equals is called on the constants.
         */
        public static boolean isUploadingState(ComplainReport.State state) {
            return COLLECTING_LOGS.equals(state) || READY_TO_UPLOAD.equals(state) || READY_TO_COMPRESS.equals(state) || COMPRESSING.equals(state) || READY_TO_TRANSMIT.equals(state) || TRANSMITTING.equals(state) || READY_TO_COMPLETE.equals(state);
        }
    }

    public enum Type {
        AUTO,
        USER;

        /**
         * Returns a Chinese label for each type, meaning automatic report or manual report.
         */
        public static String typeToString(Context context, ComplainReport.Type type) {
            switch (type) {
                default:
                    return type.name();
                case AUTO:
                    return "自动报告";
                case USER:
                    return "手动报告";
            }
        }
    }

    // Names the uploader reads the report by. The factory stores the description in "contact", the
    // category in "title", the subject in "appId"; uploaded file URLs (JSON arrays) are kept in the
    // screenshot (images), network type (video), ip address (audio) and attachment (logs) fields.
    public String getContent() {
        return contact;
    }

    /**
     * Image paths are the tags split on the "^|^" separator.
     */
    public List<String> getImagePaths() {
        return getTagList();
    }

    public String getImageUrls() {
        return screenshotPath;
    }

    public String getVideoUrls() {
        return getNetworkType();
    }

    public String getAudioUrls() {
        return ipAddress;
    }

    public String getLogUrls() {
        return attachmentPath;
    }

    public String getLabel() {
        return title;
    }

    public String getFeedbackType() {
        return appId;
    }

    /**
     * The package name and the software version are read from extraInfo and buildNumber.
     */
    public String getPackageName() {
        return extraInfo;
    }

    public String getSwVersion() {
        return buildNumber;
    }
}
