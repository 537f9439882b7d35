/*
 * Three equal-width NumberPicker wheels for year, month and day share one change callback. That
 * callback first resizes the day wheel to the chosen month and then reports the date. init sets
 * the type, the listener and the year bounds, then delegates to updateDate. updateDate sets year
 * and month, resizes the day range and clamps the day. The day range comes from updateDays, which
 * uses leap year 2000 for a year-less birthday.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Year / month / day wheels. A BIRTHDAY picker also offers "no year" (NO_YEAR) as its first year.
 * Months count from 0, as in Calendar. Each change is reported with the picker's type.
 */
public class SmartisanDatePicker extends LinearLayout {

    public enum DatePickerType {
        EVENT, BIRTHDAY
    }

    public interface OnDateChangedListener {
        void onDateChanged(SmartisanDatePicker view, int year, int monthOfYear, int dayOfMonth, DatePickerType type);
    }

    /** The year a birthday without a year is stored with. */
    public static final int NO_YEAR = 1900;
    /**
     * Upper year bound for both types; the lower bound is NO_YEAR for BIRTHDAY and NO_YEAR + 1 for
     * EVENT.
     */
    private static final int MAX_YEAR = 2100;

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private DatePickerType mType = DatePickerType.EVENT;
    private OnDateChangedListener mListener;

    public SmartisanDatePicker(Context context) {
        this(context, null);
    }

    public SmartisanDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mYear = new NumberPicker(context);
        mMonth = new NumberPicker(context);
        mDay = new NumberPicker(context);
        mMonth.setMinValue(0);
        mMonth.setMaxValue(11);
        // DateFormatSymbols month arrays carry a 13th slot; copying twelve entries lines the
        // labels up with the 0..11 range.
        mMonth.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        mDay.setMinValue(1);
        addView(mYear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mMonth, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // updateDays runs before the report, and NumberPicker pulls its value down to a lowered
        // maximum, so moving from 31 March to April reports day 30.
        NumberPicker.OnValueChangeListener changed = (picker, oldVal, newVal) -> {
            updateDays();
            if (mListener != null) {
                mListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth(), mType);
            }
        };
        mYear.setOnValueChangedListener(changed);
        mMonth.setOnValueChangedListener(changed);
        mDay.setOnValueChangedListener(changed);
        Calendar now = Calendar.getInstance();
        // Starts on today as an EVENT with no listener; a caller's later init replaces the type,
        // the bounds and the listener.
        init(DatePickerType.EVENT, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
    }

    /** True when a birthday's year means "not set". */
    public static boolean seemsUnsetYear(int year, DatePickerType type) {
        // Any year up to 1900 counts, so a stored year below NO_YEAR is also treated as unset.
        return type == DatePickerType.BIRTHDAY && year <= NO_YEAR;
    }

    /**
     * Bounds are set before updateDate so that setValue clamps the year into them; for an EVENT,
     * year 1900 becomes 1901.
     */
    public void init(DatePickerType type, int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        mType = type == null ? DatePickerType.EVENT : type;
        mListener = listener;
        mYear.setMinValue(mType == DatePickerType.BIRTHDAY ? NO_YEAR : NO_YEAR + 1);
        mYear.setMaxValue(MAX_YEAR);
        updateDate(year, monthOfYear, dayOfMonth);
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mYear.setValue(year);
        mMonth.setValue(monthOfYear);
        updateDays();
        // The day is clamped to 1 through the month's length: 31 with February 2023 gives 28.
        // These programmatic setValue calls do not reach the change callback, so nothing is
        // reported.
        mDay.setValue(Math.max(1, Math.min(dayOfMonth, mDay.getMaxValue())));
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // a year-less birthday may be 29 February
        c.set(seemsUnsetYear(getYear(), mType) ? 2000 : getYear(), getMonth(), 1);
        // getActualMaximum is read on the first of the month: February 2000 gives 29, February
        // 2023 gives 28.
        mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return mYear.getValue();
    }

    public int getMonth() {
        return mMonth.getValue();
    }

    public int getDayOfMonth() {
        return mDay.getValue();
    }

    public DatePickerType getPickerType() {
        return mType;
    }
}
