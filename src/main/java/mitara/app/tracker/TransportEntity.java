/*
 * Parcelable event record carrying id, data, user plan, tag, level, data type, time stamp, info
 * and version name. It is built only from a Parcel and has getters for the fields equals compares.
 * Its toString joins all nine fields with commas, in the same order writeToParcel uses.
 */
package mitara.app.tracker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TransportEntity implements Parcelable {
    private String eventId;
    private String eventData;
    /**
     * The default of 1 matches TrackerConstants.dataType but is always overwritten by readFields.
     */
    private int dataType = 1;
    private int level;
    private String info;

    private String tag;

    private String userPlan;
    private long timeStamp;
    private String versionName;

    private TransportEntity(Parcel parcel) {
        readFields(parcel);
    }

    /**
     * Strings and numbers are interleaved, so this read order must stay in step with writeToParcel
     * field for field. It differs from TransportData's layout.
     */
    private void readFields(Parcel parcel) {
        eventId = parcel.readString();
        eventData = parcel.readString();
        userPlan = parcel.readString();
        tag = parcel.readString();
        level = parcel.readInt();
        dataType = parcel.readInt();
        timeStamp = parcel.readLong();
        info  = parcel.readString();
        versionName = parcel.readString();
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventData() {
        return eventData;
    }

    public String getTag() {
        return tag;
    }

    public String getUserPlan() {
        return userPlan;
    }

    public int getLevel() {
        return level;
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<TransportEntity> CREATOR = new Creator<TransportEntity>() {
        public TransportEntity parseParcel(Parcel parcel) {
            return new TransportEntity(parcel);
        }

        public TransportEntity[] newArray(int size) {
            return new TransportEntity[size];
        }

        public TransportEntity createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }
    };

    /**
     * Two entities are equal when level, event id, data and user plan all match; tag is also
     * compared, except at levels 9 and 10. Time stamp, data type, info and version name never
     * count. For example, two level-9 entities that differ only in tag are equal, while at level 3
     * the same pair is not.
     */
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof TransportEntity) {
            TransportEntity entity = ((TransportEntity) o);
            // levels 9 and 10 ignore the tag
            if (level == 9 || level == 10) {
                if (entity.getLevel() == level
                        && TextUtils.equals(entity.getEventId(), eventId)
                        && TextUtils.equals(entity.getEventData(), eventData)
                        && TextUtils.equals(entity.getUserPlan(), userPlan)) {
                    result = true;
                }
            } else if (entity.getLevel() == level
                    && TextUtils.equals(entity.getEventId(), eventId)
                    && TextUtils.equals(entity.getEventData(), eventData)
                    && TextUtils.equals(entity.getUserPlan(), userPlan)
                    && TextUtils.equals(entity.getTag(), tag)) {
                    result = true;
            }
        }
        return result;
    }

    public int hashCode() {
        return super.hashCode();
    }

    public String toString() {
        return eventId + ","
                + eventData + ","
                + userPlan + ","
                + tag + ","
                + level + ","
                + dataType + ","
                + timeStamp + ","
                + info + ","
                + versionName;
    }

    /**
     * Written as four strings, two ints, a long and then two strings; readFields must read them
     * back in the same order.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(eventId);
        parcel.writeString(eventData);
        parcel.writeString(userPlan);
        parcel.writeString(tag);
        parcel.writeInt(level);
        parcel.writeInt(dataType);
        parcel.writeLong(timeStamp);
        parcel.writeString(info);
        parcel.writeString(versionName);
    }
}
