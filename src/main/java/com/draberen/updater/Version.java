/*
 * Holds the update details parsed from a server JSON object and passes them between components as
 * a Parcelable. fromJson fills the fields and decides whether an update is needed by passing the
 * version code to AppUtils. writeToParcel and the Parcel constructor copy the same fields in the
 * same order.
 */
package com.draberen.updater;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Version implements Parcelable {

    public static final Parcelable.Creator<Version> CREATOR = new Creator<Version>() {

        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    private boolean needUpdate;

    private String name;

    private int code;

    private String url;

    private long size;

    private boolean otaUpdate = false;
    private boolean forceUpdate = false;
    private String md5;

    public Version() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; booleans travel as ints,
     * where 1 is true and any other value is false.
     */
    public Version(Parcel source) {
        needUpdate = source.readInt() == 1 ? true : false;
        name = source.readString();
        code = source.readInt();
        url = source.readString();
        size = source.readLong();
        otaUpdate = source.readInt() == 1 ? true : false;
        forceUpdate = source.readInt() == 1 ? true : false;
        md5 = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(needUpdate ? 1 : 0);
        dest.writeString(name);
        dest.writeInt(code);
        dest.writeString(url);
        dest.writeLong(size);
        dest.writeInt(otaUpdate ? 1 : 0);
        dest.writeInt(forceUpdate ? 1 : 0);
        dest.writeString(md5);
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public boolean isOtaUpdate() {
        return otaUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setNeedUpdate(boolean update) {
        needUpdate = update;
    }

    public long getSize() {
        return size;
    }

    public static Version fromJson(Context context, JSONObject json) {
        Version info = null;
        // Returns null for a missing or JSON-null object; absent keys become empty strings or 0
        // through the opt getters.
        if (json != null && json != JSONObject.NULL) {
            info = new Version();
            info.name = json.optString("version_name");
            info.code = json.optInt("version_code");
            info.url = json.optString("url");
            // Computed locally from the code rather than read from the JSON.
            info.needUpdate = AppUtils.isNeedUpdate(context, info.code);
            info.size = json.optLong("size");
            // Only the exact string "on" sets a flag; a missing key or any other value, such as
            // "ON" or "true", leaves it false.
            info.otaUpdate = "on".equals(json.optString("ota_update"));
            info.forceUpdate = "on".equals(json.optString("force"));
            info.md5 = json.optString("md5");
        }
        return info;
    }

    @Override
    public String toString() {
        // Leaves out size, the OTA and force flags, and md5.
        return "NoteVersion [needUpdate=" + needUpdate + ", name=" + name + ", code=" + code + ", updateUrl=" + url + "]";
    }
}
