/*
 * Builds a grid of day cells into the weeks layout, and does nothing until a layout is set. All
 * cells are rebuilt whenever a parameter, the first week, the range, the selection or the layout
 * changes. The first cell's Julian day comes from the first week number and the week start, and
 * each following cell is one day later, row by row. Each cell shows its day of month, colours
 * itself by range and focus month, marks the selected Julian day, and passes its day to the
 * listener on click or long click.
 */
package smartisan.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Fills a weeks layout with a month grid: num_weeks rows of days_per_week day cells starting at the
 * week set with setPosition (weeks counted from the Julian epoch, starting on week_start). Days of
 * the focus month are dark, others grey, days outside the range are disabled; the selected day is
 * highlighted. A tap on a cell reports its day.
 */
public class MonthByWeekAdapter {

    public interface CellEventListener {
        void onCellClicked(Time day);

        void onCellLongClicked(Time begin);
    }

    private final Context mContext;
    private final CellEventListener mListener;
    /**
     * These defaults give a six-week, seven-day grid starting on week day 0 when params leave the
     * keys out.
     */
    private int mNumWeeks = 6;
    private int mDaysPerWeek = 7;
    private int mWeekStart;
    private int mFocusMonth;
    private int mSelectedJulianDay;
    private int mFirstWeek;
    /**
     * The full int range means every day is enabled until updateRange narrows it.
     */
    private int mMinJulianDay = Integer.MIN_VALUE;
    private int mMaxJulianDay = Integer.MAX_VALUE;
    private RelativeLayout mWeeksLayout;
    private final String mHomeTimeZone = Time.getCurrentTimezone();

    public MonthByWeekAdapter(Context context, HashMap<String, Integer> params, CellEventListener listener) {
        mContext = context;
        mListener = listener;
        updateParams(params);
    }

    public void updateParams(HashMap<String, Integer> params) {
        if (params == null) {
            return;
        }
        // Keys missing from params keep their current values; a null map changes nothing and skips
        // the rebuild.
        mNumWeeks = params.getOrDefault("num_weeks", mNumWeeks);
        mDaysPerWeek = params.getOrDefault("days_per_week", mDaysPerWeek);
        mWeekStart = params.getOrDefault("week_start", mWeekStart);
        mSelectedJulianDay = params.getOrDefault("selected_day", mSelectedJulianDay);
        mFocusMonth = params.getOrDefault("focus_month", mFocusMonth);
        refresh();
    }

    public String getHomeTimeZone() {
        return mHomeTimeZone;
    }

    public int getFocusMonth() {
        return mFocusMonth;
    }

    public void updateFocusMonth(int month) {
        mFocusMonth = month;
        refresh();
    }

    /** The first week shown, as a week number since the Julian epoch. */
    public void setPosition(int firstWeek) {
        mFirstWeek = firstWeek;
        refresh();
    }

    public void updateRange(int minJulianDay, int maxJulianDay) {
        mMinJulianDay = minJulianDay;
        mMaxJulianDay = maxJulianDay;
        refresh();
    }

    public void setSelectedDay(Time day) {
        setSelectedDay(day, false);
    }

    public void setSelectedDay(Time day, boolean animate) {
        // Converts local milliseconds to a Julian day using the day's own UTC offset.
        mSelectedJulianDay = Time.getJulianDay(day.toMillis(true), day.gmtoff);
        refresh();
    }

    public void onDayTapped(Time day) {
        setSelectedDay(day);
    }

    public void setWeeksLayout(RelativeLayout weeksLayout) {
        mWeeksLayout = weeksLayout;
        refresh();
    }

    private int firstJulianDay() {
        // Julian day 2440588 is 1970-01-01, a Thursday (Time.weekDay 4)
        int epochOffset = (4 - mWeekStart + 7) % 7;
        // Each week number adds seven days to that anchor, so firstWeek 1 with week_start 0 starts
        // at 2440591.
        return 2440588 - epochOffset + mFirstWeek * 7;
    }

    private void refresh() {
        if (mWeeksLayout == null) {
            return;
        }
        // Old cells are removed first, so each refresh replaces the grid rather than adding to it.
        mWeeksLayout.removeAllViews();
        LinearLayout rows = new LinearLayout(mContext);
        rows.setOrientation(LinearLayout.VERTICAL);
        int julian = firstJulianDay();
        for (int w = 0; w < mNumWeeks; w++) {
            LinearLayout row = new LinearLayout(mContext);
            // julian advances with every cell, across rows as well, so consecutive rows hold
            // consecutive weeks.
            for (int d = 0; d < mDaysPerWeek; d++, julian++) {
                row.addView(cell(julian), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            rows.addView(row);
        }
        mWeeksLayout.addView(rows, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    private TextView cell(int julianDay) {
        // Final and new for each cell, so each listener reports its own day.
        final Time day = new Time(mHomeTimeZone);
        day.setJulianDay(julianDay);
        TextView cell = new TextView(mContext);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        cell.setText(String.valueOf(day.monthDay));
        // Both bounds are inclusive. Cells outside them are disabled and light grey, which takes
        // precedence over the focus-month colour.
        boolean inRange = julianDay >= mMinJulianDay && julianDay <= mMaxJulianDay;
        cell.setEnabled(inRange);
        // Time.month is 0-based, so focus_month must be 0 for January.
        cell.setTextColor(!inRange ? Color.LTGRAY : day.month == mFocusMonth ? Color.DKGRAY : Color.GRAY);
        if (julianDay == mSelectedJulianDay) {
            cell.setBackgroundColor(0xFFE3F2FD);
            cell.setSelected(true);
        }
        cell.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCellClicked(day);
            }
        });
        cell.setOnLongClickListener(v -> {
            if (mListener != null) {
                mListener.onCellLongClicked(day);
            }
            // Returning true consumes the long click, so no click follows it.
            return true;
        });
        return cell;
    }
}
