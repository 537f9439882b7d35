/*
 * Carries a calendar view's minimum, current and maximum times as epoch millis across a save and
 * restore of view state, on top of the parent's saved state.
 */
package mitara.widget.calendar;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class DateTimeSavedState extends Preference.BaseSavedState {

    private long mCurrentMills = 0;

    private long mMaxMills=0;

    private long mMinMills=0;

    /**
     * Reads in min, current, max order, the same order writeToParcel writes; changing one without
     * the other mixes up the values.
     */
    public DateTimeSavedState(Parcel source) {
        super(source);
        mMinMills = source.readLong();
        mCurrentMills = source.readLong();
        mMaxMills = source.readLong();
    }

    public DateTimeSavedState(Parcelable superState, long min, long current, long max) {
        super(superState);
        mMinMills = min;
        mCurrentMills = current;
        mMaxMills = max;
    }

    public long getCurrentMills() {
        return mCurrentMills;
    }

    public long getMaxMills() {
        return mMaxMills;
    }

    public long getMinMills() {
        return mMinMills;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mMinMills);
        dest.writeLong(mCurrentMills);
        dest.writeLong(mMaxMills);
    }

    /**
     * Lets the platform rebuild this state from a parcel through the parcel constructor.
     */
    public static final Parcelable.Creator<DateTimeSavedState> CREATOR = new Parcelable.Creator<DateTimeSavedState>() {

        @Override
        public DateTimeSavedState[] newArray(int size) {
            return new DateTimeSavedState[size];
        }

        @Override
        public DateTimeSavedState createFromParcel(Parcel source) {
            return new DateTimeSavedState(source);
        }
    };

}
