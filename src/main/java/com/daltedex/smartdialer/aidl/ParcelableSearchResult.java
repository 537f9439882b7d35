/*
 * Moves one search result between processes as a Parcelable. writeToParcel emits the id, four
 * strings, three ints, a byte array and two longs, and readFromParcel consumes them in exactly
 * that order. The only constructor takes a Parcel, so in this code instances come into being only
 * by unmarshalling. The byte payload depends on the int written just before it: the reader uses
 * that int to size the buffer before filling it.
 */
package com.daltedex.smartdialer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableSearchResult implements Parcelable {

    public static final Parcelable.Creator<ParcelableSearchResult> CREATOR = new Parcelable.Creator<ParcelableSearchResult>() {
        @Override
        public ParcelableSearchResult createFromParcel(Parcel in) {
            return new ParcelableSearchResult(in);
        }

        @Override
        public ParcelableSearchResult[] newArray(int size) {
            return new ParcelableSearchResult[size];
        }
    };

    private String mName;
    private String mNumber;
    private String mLabel;
    private String mAddress;
    private byte[] mData;
    private int mDataLength;
    private int mType;
    private long mId;
    private int mCategory;
    private long mTimestamp;
    private long mUpdateTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mNumber);
        dest.writeString(mLabel);
        dest.writeString(mAddress);
        dest.writeInt(mType);
        dest.writeInt(mCategory);
        // The payload length is written as a separate int ahead of the array so the reader can
        // allocate the buffer before reading the bytes.
        dest.writeInt(mDataLength);
        dest.writeByteArray(mData);
        dest.writeLong(mTimestamp);
        dest.writeLong(mUpdateTime);
    }

    public ParcelableSearchResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mNumber = in.readString();
        mLabel = in.readString();
        mAddress = in.readString();
        mType = in.readInt();
        mCategory = in.readInt();
        mDataLength = in.readInt();
        // The buffer is sized from the length just read, and readByteArray then fills it in place.
        mData = new byte[mDataLength];
        in.readByteArray(mData);
        mTimestamp = in.readLong();
        mUpdateTime = in.readLong();
    }
}
