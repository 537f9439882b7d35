/*
 * Parcelable record of one event, holding an id, JSON data, a level, a time stamp and a status
 * flag. It can only be built by reading a Parcel.
 */
package mitara.app.tracker;

import android.os.Parcel;
import android.os.Parcelable;

public class TransportData implements Parcelable {
    private String eventId;
    private String eventData = "";
    private int level;
    private long timeStamp;
    /**
     * This default and the one on eventData are always replaced by readFields, because the Parcel
     * constructor is the only way to build one.
     */
    private boolean isStatus = true;

    public int describeContents() {
        return 0;
    }

    public static final Creator<TransportData> CREATOR = new Creator<TransportData>() {
        public TransportData createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        public TransportData[] newArray(int size) {
            return new TransportData[size];
        }

        private TransportData parseParcel(Parcel parcel) {
            return new TransportData(parcel);
        }
    };

    public TransportData(Parcel parcel) {
        readFields(parcel);
    }

    private void readFields(Parcel parcel) {
        eventId = parcel.readString();
        eventData = parcel.readString();
        level = parcel.readInt();
        timeStamp = parcel.readLong();
        // The flag travels as an int: 1 reads as true and any other value as false, matching
        // writeToParcel.
        isStatus = parcel.readInt() == 1;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(eventId);
        parcel.writeString(eventData);
        parcel.writeInt(level);
        parcel.writeLong(timeStamp);
        parcel.writeInt(isStatus ? 1 : 0);
    }
}
