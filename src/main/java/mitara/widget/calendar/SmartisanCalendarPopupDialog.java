/*
 * Shows a popup with a calendar grid and an hour/minute picker and reports the chosen moment as
 * epoch milliseconds. The constructor inflates the layout and stores the current, minimum and
 * maximum times. prepareShow then passes those times to the views and attaches the button
 * listeners. On confirm, the date from the calendar and the hour and minute from the picker are
 * merged into one time, sent to the listener and the popup is dismissed.
 */
package mitara.widget.calendar;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.mitara.internal.R;

import java.util.Calendar;

import mitara.util.CalendarUtils;
import mitara.widget.OnTimeSetListener;
import mitara.widget.support.SmartisanPopupMenu;

public class SmartisanCalendarPopupDialog extends SmartisanPopupMenu implements View.OnClickListener {

    protected CalendarView mCalendarView;
    protected SmartisanTimePicker1Day mTimePickEx;

    private Calendar mCurrentCal;
    private OnTimeSetListener mCallBack;
    private long mCurrentTimeMills, mMaxTimeMills, mMinTimeMills;

    public SmartisanCalendarPopupDialog(Context context, OnTimeSetListener timeSetStateListenner) {
        // The current time serves as both the preselected time and the lower bound, so earlier
        // dates are out of range; the upper bound comes from CalendarUtils.
        this(context, timeSetStateListenner, System.currentTimeMillis(), System.currentTimeMillis(), CalendarUtils.getLatestSupportedMillis());
    }

    public SmartisanCalendarPopupDialog(Context context, OnTimeSetListener timeSetStateListenner,
            long currentTimeMills, long minTimeMills, long maxTimeMills) {
        super(context);

        mCallBack = timeSetStateListenner;

        // Sets the inherited content width before the views are built.
        mContentAreaWidth = context.getResources().getDimensionPixelOffset(
                R.dimen.calendar_popup_window_width);

        initViews();
        initDatas(currentTimeMills, minTimeMills, maxTimeMills);
    }

    private void initViews() {
        mMenuPanelView = LayoutInflater.from(mContext).inflate(R.layout.calendar_select_time_dialog, null);
        mCalendarView = (CalendarView) mMenuPanelView.findViewById(R.id.calendar_view);
        mTimePickEx = (SmartisanTimePicker1Day) mMenuPanelView.findViewById(R.id.time_picker);
    }

    /**
     * The listener is optional; the popup is dismissed whether or not one was given.
     */
    private void notifyAndDismiss(long timeInMillis) {
        if (mCallBack != null) {
            mCallBack.onTimeSet(timeInMillis);
        }
        dismiss();
    }

    @Override
    public int getLeftRightShadowWidth() {
        return super.getLeftRightShadowWidth();
    }

    @Override
    public int getMenuPanelBgRoundCornerRadius() {
        return super.getMenuPanelBgRoundCornerRadius();
    }

    @Override
    public int getPopupWindowWidth() {
        return super.getPopupWindowWidth();
    }

    /**
     * Only stores the values; they reach the views when prepareShow runs.
     */
    protected void initDatas(long currentTimeMills, long minTimeMills, long maxTimeMills) {
        mCurrentTimeMills = currentTimeMills;
        mMaxTimeMills = maxTimeMills;
        mMinTimeMills = minTimeMills;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.confirm) {
            // The calendar supplies the date and the picker overwrites its hour and minute;
            // normalize(true) recomputes the fields ignoring the DST flag and returns
            // milliseconds, e.g. a selected day with 14:05 yields that local moment.
            Time time = mCalendarView.getCurrentTime();
            time.hour = mTimePickEx.getCurrentHour();
            time.minute = mTimePickEx.getCurrentMinute();
            notifyAndDismiss(time.normalize(true));
        }
    }

    @Override
    protected void prepareShow() {
        mCalendarView.initTimes(mMinTimeMills, mCurrentTimeMills, mMaxTimeMills);
        // Hour and minute are read in the default time zone, e.g. 13:45 local seeds the picker
        // with hour 13 and minute 45.
        mCurrentCal = Calendar.getInstance();
        mCurrentCal.setTimeInMillis(mCurrentTimeMills);
        mTimePickEx.setCurrentHour(mCurrentCal.get(Calendar.HOUR_OF_DAY));
        mTimePickEx.setCurrentMinute(mCurrentCal.get(Calendar.MINUTE));

        // Listeners are attached only here, so the buttons do nothing until prepareShow has run.
        setOnClickListerners();
    }

    public void setLeftButtonText(int resId) {
        setLeftButtonText(mContext.getResources().getString(resId));
    }

    public void setLeftButtonText(CharSequence text) {
        // The null checks let this be called safely with a layout that lacks the cancel button.
        if (mMenuPanelView != null) {
            Button cancelButton = (Button) mMenuPanelView.findViewById(R.id.cancel);
            if (cancelButton != null) {
                cancelButton.setText(text);
            }
        }
    }

    /**
     * No null check here, so the layout must contain both the cancel and confirm ids.
     */
    protected void setOnClickListerners() {
        mMenuPanelView.findViewById(R.id.cancel).setOnClickListener(this);
        mMenuPanelView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    public void setRightButtonText(int resId) {
        setRightButtonText(mContext.getResources().getString(resId));
    }

    public void setRightButtonText(CharSequence text) {
        if (mMenuPanelView != null) {
            Button confirmButton = (Button) mMenuPanelView.findViewById(R.id.confirm);
            if (confirmButton != null) {
                confirmButton.setText(text);
            }
        }
    }

    @Override
    public void showCenter() {
        super.showCenter();
    }

}
