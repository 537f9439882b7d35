/*
 * Holds one report's data (state, type, date, title, description, contact info, device and version
 * strings, log and screenshot paths, locale, region, carrier and an extra string) and can be
 * passed between Android components as a Parcelable. The nested ReportState and ReportType enums
 * hold the report's lifecycle stage and origin, and their static helpers turn a constant into a
 * localized string from resources. writeToParcel and the Parcel constructor must read and write
 * fields in the same order, and CREATOR rebuilds a report through that constructor. Date, state
 * and type must be non-null before parceling, and date before hashCode is called.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.draberen.feedbackhelper.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComplainReport implements Parcelable {

    /**
     * state and type start null here, but both constructors set them to WAIT_USER_INPUT and USER,
     * so they become null only if a setter is passed null.
     */
    private ReportState state = null;
    private ReportType type = null;
    /**
     * date has no default and is needed: writeToParcel calls date.getTime(), hashCode calls
     * date.hashCode(), and toString formats it when a title is set, so each of these throws
     * NullPointerException while date is null.
     */
    private Date date = null;
    private String title = null;
    private String description = null;
    private String contactInfo = null;
    private String deviceModel = null;
    /**
     * osType, channel and buildType have no getters or setters in this class, so they stay 0
     * unless the parcel constructor reads other values.
     */
    private int osType;
    private int channel;
    private int buildType;
    private String romVersion = null;
    private String appVersion = null;
    private String systemVersion = null;
    private String logPath = null;
    private String screenshotPath = null;
    /**
     * hasLog is a String flag rather than a boolean and starts as "false"; it has no accessor here
     * and changes only through the parcel constructor.
     */
    private String hasLog = "false";
    /**
     * priority is neither written to nor read from the parcel, so a copy made through CREATOR
     * always has 1.
     */
    private int priority = 1;
    private long reportId;
    private String fileName;
    private String locale = null;
    /**
     * region and carrier start as "unknown", but the parcel constructor replaces them with
     * whatever was written, including null.
     */
    private String region= "unknown";
    private String carrier= "unknown";
    private String extra;
    /**
     * The constants cover building, waiting for input, compression, transmission, completion,
     * archiving, a failure state per stage and user deletion; nothing in this class enforces the
     * order of moves between them.
     */
    public enum ReportState {

        BUILDING, // Building report
        WAIT_USER_INPUT,
        READY_TO_UPLOAD,
        READY_TO_COMPRESS,
        COMPRESSING,
        COMPRESSION_PAUSED,
        READY_TO_TRANSMIT,
        TRANSMITTING, // report being transmitted
        READY_TO_COMPLETE,
        COMPLETING,
        READY_TO_ARCHIVE,
        ARCHIVED_FULL, // report is archived fully
        ARCHIVED_PARTIAL,
        BUILD_FAILED,
        COMPRESS_FAILED,
        TRANSMIT_FAILED,
        COMPLETE_FAILED,
        USER_DELETED_OUTBOX,
        USER_DELETED_DRAFT;

        /**
         * True for READY_TO_UPLOAD, READY_TO_COMPRESS, COMPRESSING, READY_TO_TRANSMIT, TRANSMITTING
         * and READY_TO_COMPLETE; COMPRESSION_PAUSED and COMPLETING are not counted.
         * A null state gives false.
         */
        public static boolean isUploadingState(ReportState state) {
            // Calling equals on the constant rather than on the argument lets a null state return
            // false instead of throwing.
            return READY_TO_UPLOAD.equals(state) || READY_TO_COMPRESS.equals(state) || COMPRESSING.equals(state)
                    || READY_TO_TRANSMIT.equals(state) || TRANSMITTING.equals(state)
                    || READY_TO_COMPLETE.equals(state) ;
        }

        /**
         * Each constant has its own string resource; a null state throws NullPointerException at
         * the switch, and the default branch runs only for a constant that has no case, returning
         * its untranslated name().
         */
        public static String stateToString(Context context, ReportState state) {
            switch (state) {
                case BUILDING:
                    return context.getString(R.string.building_report);
                case WAIT_USER_INPUT:
                    return context.getString(R.string.waiting_user_input_report);
                case READY_TO_UPLOAD:
                    return context.getString(R.string.ready_to_upload_report);
                case READY_TO_COMPRESS:
                    return context.getString(R.string.ready_to_compress_report);
                case COMPRESSING:
                    return context.getString(R.string.compressing_report);
                case COMPRESSION_PAUSED:
                    return context.getString(R.string.compressing_paused_report);
                case READY_TO_TRANSMIT:
                    return context.getString(R.string.ready_to_transmit_report);
                case TRANSMITTING:
                    return context.getString(R.string.transmitting_report);
                case READY_TO_COMPLETE:
                    return context.getString(R.string.ready_to_complete_report);
                case COMPLETING:
                    return context.getString(R.string.completing_report);
                case READY_TO_ARCHIVE:
                    return context.getString(R.string.ready_to_archive_report);
                case ARCHIVED_FULL:
                    return context.getString(R.string.archived_full_report);
                case ARCHIVED_PARTIAL:
                    return context.getString(R.string.archived_partial_report);
                case BUILD_FAILED:
                    return context.getString(R.string.build_failed_report);
                case COMPRESS_FAILED:
                    return context.getString(R.string.compress_failed_report);
                case TRANSMIT_FAILED:
                    return context.getString(R.string.transmit_failed_report);
                case COMPLETE_FAILED:
                    return context.getString(R.string.complete_failed_report);
                case USER_DELETED_OUTBOX:
                    return context.getString(R.string.user_deleted_outbox_report);
                case USER_DELETED_DRAFT:
                    return context.getString(R.string.user_deleted_draft_report);

                default:
                    return state.name();
            }
        }

        /**
         * Merges states into coarser labels: READY_TO_COMPRESS shows the READY_TO_TRANSMIT text,
         * COMPLETING shows the TRANSMITTING text, READY_TO_COMPLETE shows the queued text, and
         * every other state defers to stateToString, so COMPRESSION_PAUSED still reads as its
         * paused text.
         */
        public static String categoryToString(Context context, ReportState state) {
            switch (state) {
                case READY_TO_UPLOAD:
                    return context.getString(R.string.ready_to_upload_report);
                case READY_TO_TRANSMIT:
                case READY_TO_COMPRESS:
                    return context.getString(R.string.ready_to_transmit_report);
                case COMPRESSING:
                    return context.getString(R.string.compressing_report);
                case TRANSMITTING:
                case COMPLETING:
                    return context.getString(R.string.transmitting_report);
                case READY_TO_COMPLETE:
                    return context.getString(R.string.queued_for_upload);
                default:
                    return stateToString(context, state);
            }
        }
    }

    public enum ReportType {

        AUTO,
        USER;

        /**
         * Follows the stateToString pattern: a null type throws at the switch, and the default
         * returns the bare constant name.
         */
        public static String typeToString(Context context, ReportType type) {
            switch (type) {
                case AUTO:
                    return context.getString(R.string.type_auto);
                case USER:
                    return context.getString(R.string.type_user);
                default:
                    return type.name();
            }
        }
    }

    /**
     * A new report waits for user input and is typed USER until a setter changes it.
     */
    public ComplainReport() {
        this.state = ReportState.WAIT_USER_INPUT;
        this.type = ReportType.USER;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including osType, buildType,
     * channel, which differs from their declaration order. this() sets the default state and type
     * first, and they are then replaced. valueOf throws IllegalArgumentException if a written name
     * matches no constant.
     */
    public ComplainReport(Parcel parcel) {
        this();
        reportId = parcel.readLong();
        fileName = parcel.readString();
        state = ReportState.valueOf(parcel.readString());
        type = ReportType.valueOf(parcel.readString());
        // The date travels as epoch milliseconds, so a new Date is built from the long.
        date = new Date(parcel.readLong());
        title = parcel.readString();
        description = parcel.readString();
        contactInfo = parcel.readString();
        deviceModel = parcel.readString();
        osType = parcel.readInt();
        buildType = parcel.readInt();
        channel = parcel.readInt();
        romVersion = parcel.readString();
        appVersion = parcel.readString();
        logPath = parcel.readString();
        screenshotPath = parcel.readString();
        hasLog = parcel.readString();
        systemVersion = parcel.readString();
        locale = parcel.readString();
        region = parcel.readString();
        carrier = parcel.readString();
        extra = parcel.readString();
    }

    /**
     * createFromParcel goes through createReport to the Parcel constructor; newArray returns an
     * array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<ComplainReport> CREATOR
            = new Parcelable.Creator<ComplainReport>() {

        @Override
        public ComplainReport createFromParcel(Parcel parcel) {
            return createReport(parcel);
        }

        @Override
        public ComplainReport[] newArray(int size) {
            return newReportArray(size);
        }

        public ComplainReport createReport(Parcel parcel) {
            return new ComplainReport(parcel);
        }

        public ComplainReport[] newReportArray(int size) {
            return new ComplainReport[size];
        }

    };

    /**
     * Any change here must be mirrored in the Parcel constructor. state, type and date are
     * dereferenced, so a null in any of them throws NullPointerException, while the String fields
     * may be null because writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(reportId);
        parcel.writeString(fileName);
        parcel.writeString(state.name());
        parcel.writeString(type.name());
        parcel.writeLong(date.getTime());
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(contactInfo);
        parcel.writeString(deviceModel);
        parcel.writeInt(osType);
        parcel.writeInt(buildType);
        parcel.writeInt(channel);
        parcel.writeString(romVersion);
        parcel.writeString(appVersion);
        parcel.writeString(logPath);
        parcel.writeString(screenshotPath);
        parcel.writeString(hasLog);
        parcel.writeString(systemVersion);
        parcel.writeString(locale);
        parcel.writeString(region);
        parcel.writeString(carrier);
        parcel.writeString(extra);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ReportState getState() {
        return state;
    }

    public void setState(ReportState state) {
        this.state = state;
    }

    public ReportType getType() {
        return type;
    }

    public void setType(ReportType type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * romVersion has no setter, so outside the Parcel constructor it stays null.
     */
    public String getRomVersion() {
        return romVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * region has no getter in this class; its value leaves the object only through writeToParcel.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Without a title this returns "None"; otherwise it joins the title, the date formatted with
     * the default locale and time zone as year-month-day_hour-minute-second.milliseconds plus the
     * zone offset, and the state name, giving "title : timestamp, READY_TO_UPLOAD" for a report
     * ready to upload.
     */
    @Override
    public String toString() {
        return (title == null) ?
                "None" :
                title + " : "
                        + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSSZ").format(getDate())
                        + ", " + state.name();

    }

    /**
     * The hash depends only on date, so two reports with the same millisecond hash alike; equals
     * is not overridden, so equality stays by identity.
     */
    @Override
    public int hashCode() {
        return date.hashCode();
    }
}
