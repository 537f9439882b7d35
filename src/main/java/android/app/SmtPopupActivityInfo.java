/*
 * Carries three ints (activityId, displayId, launchFlags) across a Parcel, written and read in
 * that fixed order.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class SmtPopupActivityInfo implements Parcelable {
    public static final Creator<SmtPopupActivityInfo> CREATOR = new Creator<SmtPopupActivityInfo>() {
        @Override
        public SmtPopupActivityInfo createFromParcel(Parcel in) {
            return new SmtPopupActivityInfo(in);
        }

        @Override
        public SmtPopupActivityInfo[] newArray(int size) {
            return new SmtPopupActivityInfo[size];
        }
    };
    public int activityId;
    public int displayId;
    public int launchFlags;

    public SmtPopupActivityInfo() {
    }

    /**
     * Used by CREATOR; it delegates to readFromParcel so the read order is defined in one place.
     */
    private SmtPopupActivityInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read in exactly the order writeToParcel writes, or every later field is taken from the
     * wrong position.
     */
    public void readFromParcel(Parcel in) {
        this.activityId = in.readInt();
        this.displayId = in.readInt();
        this.launchFlags = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activityId);
        dest.writeInt(this.displayId);
        dest.writeInt(this.launchFlags);
    }

    public int describeContents() {
        return 0;
    }
}
