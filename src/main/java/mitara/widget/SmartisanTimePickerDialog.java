/*
 * Shows a time picker in a dialog whose title bar has a cancel button on the left and a done
 * button on the right. The constructor picks the layout, seeds the picker with the given hour,
 * minute and 24-hour flag, wires both buttons to onClick, and sizes and places the window.
 * Pressing done hands the picker's current hour and minute to the OnTimeSetListener and then
 * dismisses, while cancel or a touch outside just closes the dialog. The picker's hour, minute and
 * 24-hour flag are saved to and restored from the instance-state Bundle under three fixed keys.
 */
package mitara.widget;

import android.app.Dialog;
import android.app.PcModeHelper;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.mitara.internal.R;

import mitara.util.DrawableSizeUtil;

public class SmartisanTimePickerDialog extends Dialog implements
        View.OnClickListener {
    /**
     * Assigned once in the constructor; every later method reads the time from this view, not from
     * the initial fields.
     */
    private final SmartisanTimePicker mTimePicker;
    private MenuDialogTitleBar titlebar;
    /**
     * May be null, in which case the done button only dismisses the dialog.
     */
    private final OnTimeSetListener mCallback;

    /**
     * The callback interface used to indicate the user is done filling in the
     * time.
     */
    public interface OnTimeSetListener {

        /**
         * @param view The view associated with this listener.
         * @param hourOfDay The hour that was set.
         * @param minute The minute that was set.
         */
        void onTimeSet(SmartisanTimePicker view, int hourOfDay, int minute);
    }

    /**
     * Keys shared by onSaveInstanceState and onRestoreInstanceState; changing one without the
     * other loses the saved value.
     */
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String IS_24_HOUR = "is24hour";

    /**
     * Copies of the constructor arguments, read while the constructor seeds the picker.
     */
    int mInitialHourOfDay;
    int mInitialMinute;
    boolean mIs24HourView;

    public SmartisanTimePickerDialog(Context context, OnTimeSetListener callBack,
            int hourOfDay, int minute, boolean is24HourView) {
        super(context, R.style.PickTimeDialogTheme);

        mCallback = callBack;
        mInitialHourOfDay = hourOfDay;
        mInitialMinute = minute;
        mIs24HourView = is24HourView;

        // The PcModeHelper.isPcContext result picks the layout here, and later the gravity and width.
        final boolean isPcCastMode = PcModeHelper.isPcContext(context);
        if (isPcCastMode) {
            setContentView(R.layout.revone_time_picker_dialog);
        } else {
            setContentView(R.layout.time_picker_dialog);
        }


        mTimePicker = (SmartisanTimePicker) findViewById(R.id.time_picker);

        mTimePicker.setIs24HourView(mIs24HourView);
        mTimePicker.setCurrentHour(mInitialHourOfDay);
        mTimePicker.setCurrentMinute(mInitialMinute);

        titlebar = (MenuDialogTitleBar) findViewById(R.id.menu_dialog_title_bar);
        titlebar.setLeftButtonVisibility(View.VISIBLE);
        titlebar.setLeftButtonText(R.string.btn_cancel);
        titlebar.setRightButtonText(R.string.btn_done);

        // Unspecified specs of size zero let each button measure to the full width its label
        // needs, with no limit.
        int widthMeasureMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        final TextView leftButton = titlebar.getLeftButton();
        final TextView rightButton = titlebar.getRightButton();

        final TextView titleView = titlebar.getTitleView();

        // The buttons are measured by hand here because their measured widths stay zero until a
        // layout pass has run.
        leftButton.measure(widthMeasureMode, heightMeasureMode);
        final int leftWidth = leftButton.getMeasuredWidth();

        rightButton.measure(widthMeasureMode, heightMeasureMode);
        final int rightWidth = rightButton.getMeasuredWidth();

        titlebar.setOnLeftButtonClickListener(this);
        titlebar.setOnRightButtonClickListener(this);

        float fontScale = context.getResources().getConfiguration().fontScale;

        // Undo font scaling when the title does not fit between the buttons
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        if ((width - leftWidth - rightWidth) < DrawableSizeUtil.measureTextWidth(titleView)) {
            // Dividing by fontScale brings each size back to its unscaled pixel value, truncated
            // to an int; for example a 48 px title at fontScale 1.2 becomes 40 px.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) (titleView.getTextSize() / fontScale));
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) (leftButton.getTextSize() / fontScale));
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) (rightButton.getTextSize() / fontScale));
        }
        // Outside that mode the dialog always sits at the bottom; in that mode only portrait keeps
        // it at the bottom, and any other orientation centres it.
        if (isPcCastMode) {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().setGravity(Gravity.BOTTOM);
            } else {
                getWindow().setGravity(Gravity.CENTER);
            }
        } else {
            getWindow().setGravity(Gravity.BOTTOM);
        }
        // Before API level 26 the height just wraps the content, while the width fills the screen
        // except in that mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setLayout(
                    isPcCastMode ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            // From API 26 on, the height is set once the views are measured: title bar plus picker
            // plus this drawable's intrinsic height, so 120 + 600 + 40 gives 760 px.
            final Drawable bottom = context.getDrawable(R.drawable.time_picker_widget_bottom);
            mTimePicker.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing the listener first makes this run on the first pre-draw
                            // only, instead of calling setLayout before every frame.
                            mTimePicker.getViewTreeObserver().removeOnPreDrawListener(this);
                            int h1 = titlebar.getMeasuredHeight();
                            int h2 = mTimePicker.getMeasuredHeight();
                            int h3 = bottom.getIntrinsicHeight();
                            int total = h1 + h2 + h3;
                            Log.d("TimePicker", "h1:" + h1 + " h2:" + h2 + " h3:" + h3 + " total:" + total);
                            getWindow().setLayout(
                                    isPcCastMode ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                                    total);
                            // Returning false cancels this frame so the next one is drawn at the
                            // new window height.
                            return false;
                        }
                    });
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * With no listener nothing happens here, not even the focus change.
     */
    private void tryNotifyTimeSet() {
        if (mCallback != null) {
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker
                    .getCurrentMinute());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_left:
                dismiss();
                break;
            // The right button reports the time before dismiss, so the listener runs while the
            // dialog is still showing.
            case R.id.btn_cancel_right:
                tryNotifyTimeSet();
                dismiss();
                break;
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys missing from the Bundle read as 0 and false, which restores hour 0, minute 0 and a
        // non-24-hour view.
        int hour = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // The picker's values are added to the Bundle from Dialog, so the window state it holds is
        // kept.
        Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, mTimePicker.getCurrentHour());
        state.putInt(MINUTE, mTimePicker.getCurrentMinute());
        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
        return state;
    }

    @Override
    protected void onStop() {
        mTimePicker.clearFocus();
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Calls before the constructor assigns titlebar are ignored, and the title goes only to
        // the title bar, not to Dialog's window title.
        if (titlebar == null) {
            return;
        }
        titlebar.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        if (titlebar == null) {
            return;
        }
        titlebar.setTitle(titleId);
    }

    /**
     * Moves the picker without calling the listener; the initial fields keep their constructor
     * values.
     */
    public void updateTime(int hourOfDay, int minuteOfHour) {
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minuteOfHour);
    }
}
