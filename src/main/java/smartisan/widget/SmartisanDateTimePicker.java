/*
 * Builds a day wheel labelled with dates, plus hour and minute wheels, and maps them to and from
 * epoch milliseconds within a window set by init. Day wheel values count whole days from the local
 * start of the minimum's day. Labels and reads both use midday of that day, so daylight-saving
 * shifts do not move a value onto a neighbouring date. Every user change reports the clamped
 * moment from getCurrentMills to the listener. The constructor starts with now and a year either
 * side.
 */
package smartisan.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/** Day / hour / minute wheels for a moment between a minimum and a maximum time. */
public class SmartisanDateTimePicker extends LinearLayout {

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(SmartisanDateTimePicker view, long timeMillis);
    }

    /**
     * A fixed 24-hour day; local days of 23 or 25 hours are absorbed by adding half a day before
     * dividing.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final NumberPicker mDay;
    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    /**
     * Local midnight of mMin, the instant that day value 0 stands for.
     */
    private long mMinDay;
    private long mMin;
    private long mMax = Long.MAX_VALUE;
    private OnDateTimeChangedListener mListener;

    public SmartisanDateTimePicker(Context context) {
        this(context, null);
    }

    public SmartisanDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mDay = new NumberPicker(context);
        mHour = new NumberPicker(context);
        mMinute = new NumberPicker(context);
        mHour.setMinValue(0);
        mHour.setMaxValue(23);
        mMinute.setMinValue(0);
        mMinute.setMaxValue(59);
        addView(mDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(mHour, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mMinute, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        NumberPicker.OnValueChangeListener changed = (picker, oldVal, newVal) -> {
            if (mListener != null) {
                mListener.onDateTimeChanged(this, getCurrentMills());
            }
        };
        mDay.setOnValueChangedListener(changed);
        mHour.setOnValueChangedListener(changed);
        mMinute.setOnValueChangedListener(changed);
        long now = System.currentTimeMillis();
        init(now, now - 365 * DAY, now + 365 * DAY, null);
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Shows init (kept within min..max); a max of 0 or less means no upper limit. */
    public void init(long init, long min, long max, OnDateTimeChangedListener listener) {
        mListener = listener;
        mMin = min;
        // A max of 0 or less becomes ten years after min.
        mMax = max > 0 ? max : min + 3650 * DAY;
        mMinDay = startOfDay(mMin);
        // Counts the day steps between the two midnights, rounded. A span crossing a 23-hour day
        // is 23h + 12h = 35h, which divides to 1, not 0.
        int days = (int) ((startOfDay(mMax) - mMinDay + DAY / 2) / DAY);
        String[] labels = new String[days + 1];
        for (int i = 0; i <= days; i++) {
            // Each label is formatted at midday of its day, so a daylight-saving hour cannot shift
            // it to the previous or next date.
            labels[i] = DateUtils.formatDateTime(getContext(), mMinDay + i * DAY + DAY / 2,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        // Clearing the labels first keeps the old array from being paired with the new bounds
        // while min and max change.
        mDay.setDisplayedValues(null);
        mDay.setMinValue(0);
        mDay.setMaxValue(days);
        mDay.setDisplayedValues(labels);
        // An init outside the window is clamped first; an init before min shows min's day, hour
        // and minute.
        long t = Math.max(mMin, Math.min(init, mMax));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        mDay.setValue((int) ((startOfDay(t) - mMinDay + DAY / 2) / DAY));
        mHour.setValue(c.get(Calendar.HOUR_OF_DAY));
        mMinute.setValue(c.get(Calendar.MINUTE));
    }

    /** The picked moment, kept within min..max. */
    public long getCurrentMills() {
        Calendar c = Calendar.getInstance();
        // Starts at midday of the picked day, then the wheels' hour and minute replace its time.
        // Day value 2 with 9 and 30 gives 09:30 two days after min's date.
        c.setTimeInMillis(mMinDay + mDay.getValue() * DAY + DAY / 2);
        c.set(Calendar.HOUR_OF_DAY, mHour.getValue());
        c.set(Calendar.MINUTE, mMinute.getValue());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Wheel combinations before min or after max return the bound itself. When min is 08:15,
        // 00:00 on min's day returns min.
        return Math.max(mMin, Math.min(c.getTimeInMillis(), mMax));
    }
}
