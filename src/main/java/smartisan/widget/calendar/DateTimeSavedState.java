/*
 * Carries a calendar's minimum, selected and maximum times in millis through a Parcel, so
 * CalendarView can rebuild its range and selection on restore.
 */
package smartisan.widget.calendar;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class DateTimeSavedState extends Preference.BaseSavedState {
	
	private long mCurrentMills = 0;
	private long mMinMills = 0;
	private long mMaxMills=0;
	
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
	
	/**
	 * Reads in the same order writeToParcel writes: minimum, current, maximum. Changing one order
	 * without the other swaps the values.
	 */
	public DateTimeSavedState(Parcel source) {
		super(source);
		mMinMills = source.readLong();
		mCurrentMills = source.readLong();
		mMaxMills = source.readLong();
	}
	
	public DateTimeSavedState(Parcelable superState, long minTime, long nowTime,
			long maxTime) {
		super(superState);
		this.mMinMills=minTime;
		this.mCurrentMills = nowTime;
		this.mMaxMills = maxTime;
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
}
