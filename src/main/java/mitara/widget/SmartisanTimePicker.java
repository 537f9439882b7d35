/*
 * Keeps the chosen hour in mHourOfDay as 0-23. The hour and AM/PM wheel callbacks recompute it
 * through readHour, and setCurrentHour writes it back to the wheels. setIs24HourView switches the
 * hour wheel between 0..23 and 1..12, hides or shows the AM/PM wheel and redraws the saved hour.
 * The minute wheel is read directly, and nothing is reported to other objects.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;

/** Hour / minute wheels, with an AM/PM wheel when not in 24-hour view. Hours are 0-23 either way. */
public class SmartisanTimePicker extends LinearLayout {

    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private final NumberPicker mAmPm;
    private boolean mIs24HourView = true;
    /**
     * The hour getCurrentHour returns; the wheel values only display it.
     */
    private int mHourOfDay;

    public SmartisanTimePicker(Context context) {
        this(context, null);
    }

    public SmartisanTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mHour = new NumberPicker(context);
        mMinute = new NumberPicker(context);
        mAmPm = new NumberPicker(context);
        mMinute.setMinValue(0);
        mMinute.setMaxValue(59);
        mAmPm.setMinValue(0);
        mAmPm.setMaxValue(1);
        mAmPm.setDisplayedValues(new DateFormatSymbols().getAmPmStrings());
        addView(mHour, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mMinute, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mAmPm, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Minute changes need no bookkeeping because getCurrentMinute reads the wheel directly.
        NumberPicker.OnValueChangeListener hourChanged = (picker, oldVal, newVal) -> mHourOfDay = readHour();
        mHour.setOnValueChangedListener(hourChanged);
        mAmPm.setOnValueChangedListener(hourChanged);
        // mHourOfDay is still 0 here, so the wheels open at midnight.
        setIs24HourView(true);
    }

    private int readHour() {
        if (mIs24HourView) {
            return mHour.getValue();
        }
        // With 12-hour wheels, 12 AM gives 0, 12 PM gives 12 and 3 PM gives 15.
        return mHour.getValue() % 12 + (mAmPm.getValue() == 1 ? 12 : 0);
    }

    public void setIs24HourView(boolean is24HourView) {
        // Saved first because changing the wheel's bounds can clamp its value; setCurrentHour then
        // restores the hour in the new form.
        int hour = mHourOfDay;
        mIs24HourView = is24HourView;
        mHour.setMinValue(is24HourView ? 0 : 1);
        mHour.setMaxValue(is24HourView ? 23 : 12);
        mAmPm.setVisibility(is24HourView ? GONE : VISIBLE);
        setCurrentHour(hour);
    }

    public boolean is24HourView() {
        return mIs24HourView;
    }

    public void setCurrentHour(int hourOfDay) {
        mHourOfDay = hourOfDay;
        if (mIs24HourView) {
            mHour.setValue(hourOfDay);
        } else {
            // 0 shows as 12 AM, 12 as 12 PM and 13 as 1 PM.
            mHour.setValue(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
            mAmPm.setValue(hourOfDay >= 12 ? 1 : 0);
        }
    }

    public int getCurrentHour() {
        return mHourOfDay;
    }

    public void setCurrentMinute(int minute) {
        mMinute.setValue(minute);
    }

    public int getCurrentMinute() {
        return mMinute.getValue();
    }
}
