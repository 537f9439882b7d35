/*
 * Holds one tracked event together with device and app details captured when it is built, and
 * carries it between components as a Parcelable. The public constructors fill every field except
 * the user id. They read the channel and app version from the context that Agent.init stored.
 * getJsonObject turns the entity into the upload JSON, and toString and log reuse that JSON.
 */
package com.draberen.trackerlib;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.draberen.trackerlib.utils.CommonUtil;

import org.json.JSONObject;

public class TransportEntity implements Parcelable {

    private String mUid;
    private String mEventId;
    private String mDeviceId;
    private String mEventData;
    private long mTimeStamp;
    private int mPlatform;
    private String mChannel;
    private String mAppVersion;
    private String mRomVersion;
    private String mHardwareVersion;
    /**
     * Every constructor overwrites this default, the parcel one included.
     */
    private boolean mIsWifiOnly = true;
    /**
     * Set from the constructor argument (zero through the shorter constructors), the setter or a
     * parcel; it is parcelled but not put into the JSON.
     */
    private int mUploadTime;

    private TransportEntity(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Stamps the event with the current time in milliseconds and passes uploadTime 0.
     */
    public TransportEntity(String eventId, String event, boolean iswifiOnly) throws Exception {
        this(eventId, event, System.currentTimeMillis(), iswifiOnly);
    }

    public TransportEntity(String eventId, String event, long timestamp, boolean iswifiOnly) throws Exception {
        this(eventId, event, timestamp , iswifiOnly, 0);
    }

    public TransportEntity(String eventId, String event, long timestamp, boolean iswifiOnly, int uploadTime) throws Exception {
        mEventId = eventId;
        // Null or empty data is stored as the string "{}".
        if (TextUtils.isEmpty(event))
            mEventData = new JSONObject().toString();
        else
            mEventData = event;
        mTimeStamp = timestamp;
        // Fixed at 1 for entities built by these constructors; parcelled entities keep whatever
        // value was written.
        mPlatform = 1;
        mChannel = CommonUtil.getChannel(Agent.getInstance().getContext());
        mDeviceId = CommonUtil.getDeviceId();
        mAppVersion = CommonUtil.getVersionName(Agent.getInstance().getContext());
        mRomVersion = CommonUtil.getSoftwareInfo();
        mHardwareVersion = CommonUtil.getDeviceName();
        mIsWifiOnly = iswifiOnly;
        mUploadTime = uploadTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }





    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parcel order must match readFromParcel exactly.
        out.writeString(mEventId);
        out.writeString(mEventData);
        out.writeLong(mTimeStamp);
        out.writeInt(mPlatform);
        out.writeString(mChannel);
        out.writeString(mDeviceId);
        out.writeString(mAppVersion);
        out.writeString(mRomVersion);
        out.writeString(mHardwareVersion);
        // The flag travels as one byte, 1 for true and 0 for false; readFromParcel treats any
        // non-zero byte as true.
        out.writeByte((byte) (mIsWifiOnly ? 0x01 : 0x00));
        out.writeInt(mUploadTime);
        out.writeString(mUid);
    }

    /**
     * Rebuilds an entity through the private parcel constructor, which only reads fields back and
     * does no device or context lookups.
     */
    public static final Parcelable.Creator<TransportEntity> CREATOR = new Creator<TransportEntity>() {
        @Override
        public TransportEntity createFromParcel(Parcel source) {
            return new TransportEntity(source);
        }

        @Override
        public TransportEntity[] newArray(int size) {
            return new TransportEntity[size];
        }
    };

    private void readFromParcel(Parcel in) {
        mEventId = in.readString();
        mEventData = in.readString();
        mTimeStamp = in.readLong();
        mPlatform = in.readInt();
        mChannel = in.readString();
        mDeviceId = in.readString();
        mAppVersion = in.readString();
        mRomVersion = in.readString();
        mHardwareVersion = in.readString();
        mIsWifiOnly = in.readByte() != 0x00;
        mUploadTime = in.readInt();
        mUid = in.readString();
    }

    @Override
    public int hashCode() {
        // Matches the inherited identity hash, so two entities with equal fields still hash apart,
        // in line with the inherited equals.
        return super.hashCode();
    }

    public void log(String TAG) {
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.d(TAG, "info "+toString());
        Log.d(TAG, "iswifionly = "+mIsWifiOnly);
        Log.d(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    @Override
    public String toString() {
        // Returns null instead of a string when getJsonObject fails.
        JSONObject json = new JSONObject();
        json = getJsonObject();
        if (json != null) {
            return json.toString();
        } else {
            return null;
        }
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Empty ids and versions are sent as the text "null", not as a JSON null.
            jsonObject.put("uid", convertString2Null(mUid));
            jsonObject.put("event_id", convertString2Null(mEventId));
            // Event data and device id are embedded as parsed objects; any value that does not
            // parse as a JSON object, null included, becomes {}, so both keys always hold an
            // object.
            jsonObject.put("event_data", convertString2Json(mEventData));
            jsonObject.put("timestamp", mTimeStamp);
            jsonObject.put("device_id", convertString2Json(mDeviceId));
            jsonObject.put("app_version", convertString2Null(mAppVersion));
            jsonObject.put("rom_version", convertString2Null(mRomVersion));
            // The hardware version and channel are put without conversion; org.json's put removes
            // the key when the value is null, so a null here leaves that key out.
            jsonObject.put("hardware_version", mHardwareVersion);
            jsonObject.put("platform", mPlatform);
            jsonObject.put("channel", mChannel);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    private String convertString2Null(String text) {
        // Example: both "" and null become "null", while "1.2" is kept as it is.
        return  TextUtils.isEmpty(text) ? "null" : text;
    }

    private JSONObject convertString2Json(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            return jsonObject;
        } catch (Exception e) {
            return new JSONObject();
        }

    }

    /**
     *
     * @return 获取uid标识
     */
    public String getmUid() {
        return mUid;
    }

    /**
     *
     * @param uid User ID
     */
    public void setmUid(String uid) {
        // No constructor sets the uid, so it stays null, and is sent as "null", until this is
        // called or a value arrives by parcel.
        this.mUid = uid;
    }

    /**
     *
     * @return 获取 event_id 标识后台某个事件
     */
    public String getmEventId() {
        return mEventId;
    }

    /**
     * 设置事件标识，event_id用于区分具体事件
     * @param eventId 事件标识
     */
    public void setmEventId(String eventId) {
        this.mEventId = eventId;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getmEventData() {
        return mEventData;
    }

    /**
     *
     * @param eventData json事件描述
     */
    public void setmEventData(String eventData) {
        // No JSON check is made here; text that is not a JSON object is sent as {} by
        // getJsonObject.
        this.mEventData = eventData;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    /**
     * 标识事件发生的时间。由客户端生成。单位ms
     * @param timeStamp 事件时间戳
     */
    public void setmTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public boolean getmIsWifiOnly() {
        return mIsWifiOnly;
    }

    public void setmIsWifiOnly(boolean mIsWifiOnly) {
        this.mIsWifiOnly = mIsWifiOnly;
    }

    public int getUploadTime() {
        return mUploadTime;
    }

    public void setUploadTime(int uploadTime) {
        this.mUploadTime = uploadTime;
    }
}
