/*
 * Carries one caller-ID log entry across process boundaries as a Parcelable: six strings followed
 * by two flags. writeToParcel and readFromParcel must handle the fields in the same order, with
 * the strings first in declaration order and then both booleans packed into one array. If the
 * order differs, every later read lands in the wrong field. CREATOR rebuilds instances through the
 * Parcel constructor, which only delegates to readFromParcel.
 */
package com.daltedex.smartdialer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class CallerIdLog implements Parcelable {
    public static final Parcelable.Creator<CallerIdLog> CREATOR = new Parcelable.Creator<CallerIdLog>() {
        @Override
        public CallerIdLog createFromParcel(Parcel in) {
            return new CallerIdLog(in);
        }

        @Override
        public CallerIdLog[] newArray(int size) {
            return new CallerIdLog[size];
        }
    };

    private String mNumber;
    private String mName;
    private String mLocation;
    private String mCarrier;
    private String mCallTime;
    private String mSource;
    private boolean mIsIncoming;
    private boolean mIsRead;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNumber);
        dest.writeString(mName);
        dest.writeString(mLocation);
        dest.writeString(mCarrier);
        dest.writeString(mCallTime);
        dest.writeString(mSource);
        // The flags travel as one two-element array, with index 0 for incoming and index 1 for
        // read; readFromParcel allocates the same length and reads the same indices.
        boolean[] booleans = new boolean[2];
        booleans[0] = mIsIncoming;
        booleans[1] = mIsRead;
        dest.writeBooleanArray(booleans);
    }

    /**
     * Leaves every string null and both flags false; Parcel.writeString accepts null, so an empty
     * instance can still be written.
     */
    public CallerIdLog() {
    }

    public CallerIdLog(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        mNumber = in.readString();
        mName = in.readString();
        mLocation = in.readString();
        mCarrier = in.readString();
        mCallTime = in.readString();
        mSource = in.readString();
        // Sized to 2 to match the array written in writeToParcel, so the flag positions line up.
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        mIsIncoming = booleans[0];
        mIsRead = booleans[1];
    }
}
