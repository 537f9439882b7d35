/*
 * Extends the platform recent-task record with a user id, an affiliated task id, a window mode and
 * three boolean flags. These six values are carried across a Parcel after the parent's own fields.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class SmtRecentTaskInfo extends ActivityManager.RecentTaskInfo {
    public static final Parcelable.Creator<SmtRecentTaskInfo> CREATOR = new Parcelable.Creator<SmtRecentTaskInfo>() {
        @Override
        public SmtRecentTaskInfo createFromParcel(Parcel source) {
            return new SmtRecentTaskInfo(source);
        }

        @Override
        public SmtRecentTaskInfo[] newArray(int size) {
            return new SmtRecentTaskInfo[size];
        }
    };
    public int affiliatedTaskId;
    public boolean hasActivities;
    public boolean isFloating;
    public boolean isPinned;
    public int userId;
    public int windowMode;

    public SmtRecentTaskInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, and the six extras follow as three ints and then three
        // booleans; readFromParcel has to consume them in this same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.userId);
        dest.writeInt(this.affiliatedTaskId);
        dest.writeInt(this.windowMode);
        dest.writeBoolean(this.hasActivities);
        dest.writeBoolean(this.isFloating);
        dest.writeBoolean(this.isPinned);
    }

    @Override // android.app.ActivityManager.RecentTaskInfo
    public void readFromParcel(Parcel dest) {
        // The parent read must come first, so that the Parcel position is past the parent's fields
        // before the six extras are read.
        super.readFromParcel(dest);
        this.userId = dest.readInt();
        this.affiliatedTaskId = dest.readInt();
        this.windowMode = dest.readInt();
        this.hasActivities = dest.readBoolean();
        this.isFloating = dest.readBoolean();
        this.isPinned = dest.readBoolean();
    }

    /**
     * Used only by CREATOR; it goes through the overridden readFromParcel, which reads both the
     * parent's fields and this class's.
     */
    private SmtRecentTaskInfo(Parcel source) {
        readFromParcel(source);
    }

    public int describeContents() {
        return 0;
    }
}
