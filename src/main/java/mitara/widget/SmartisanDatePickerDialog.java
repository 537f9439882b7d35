/*
 * Shows a date picker in a dialog pinned to the bottom of the window, with a title bar that has
 * cancel and done buttons. The constructor wires the picker to report each change back to
 * onDateChanged, which keeps the title text and mPickerType in step with the picker. Done calls
 * the OnDateSetListener with the picker's current values and then dismisses, while cancel only
 * dismisses. The date and picker type are saved to the instance-state Bundle and the picker is
 * re-initialised from them on restore.
 */
package mitara.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mitara.internal.R;

import java.util.Calendar;

import mitara.util.DrawableSizeUtil;
import mitara.widget.SmartisanDatePicker.DatePickerType;

public class SmartisanDatePickerDialog extends Dialog implements View.OnClickListener,
        SmartisanDatePicker.OnDateChangedListener {

    private static final String YEAR = "year";

    private static final String MONTH = "month";

    private static final String DAY = "day";

    private static final String TYPE = "type";

    private final SmartisanDatePicker mDatePicker;

    private final OnDateSetListener mCallBack;

    private final MenuDialogTitleBar mTitle;

    /**
     * Reused scratch calendar that turns year, month and day into milliseconds for title
     * formatting.
     */
    private final Calendar mCalendar;

    /**
     * Starts as the constructor argument and is overwritten on every picker change; updateTitle
     * and state saving read it.
     */
    private DatePickerType mPickerType;

    public static interface OnDateSetListener {

        /**
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *            with {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
        void onDateSet(SmartisanDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public SmartisanDatePickerDialog(Context context, OnDateSetListener callBack,
            int year, int monthOfYear, int dayOfMonth) {
        // Uses EVENT as the picker type when the caller gives none.
        this(context, callBack, year, monthOfYear, dayOfMonth, DatePickerType.EVENT);
    }

    public SmartisanDatePickerDialog(Context context, OnDateSetListener callBack,
            int year, int monthOfYear, int dayOfMonth, DatePickerType pickerType) {

        super(context, R.style.PickTimeDialogTheme);
		
		mPickerType = pickerType;
        mCallBack = callBack;
        mCalendar = Calendar.getInstance();

        setContentView(R.layout.date_picker_dialog);

        mTitle = (MenuDialogTitleBar) this.findViewById(R.id.menu_dialog_title_bar);
        DrawableSizeUtil.setTextSize(mTitle.getTitleView(),
                DrawableSizeUtil.dpToPx(context, 19.0));

        mDatePicker = (SmartisanDatePicker) findViewById(R.id.date_picker);
        // Passing this makes the dialog the picker's change listener, so the title follows later
        // edits.
        mDatePicker.init(pickerType, year, monthOfYear, dayOfMonth, this);

        // The title is set once here because the constructor does not rely on a change callback
        // for the starting date.
        updateTitle(year, monthOfYear, dayOfMonth);

        mTitle.setLeftButtonVisibility(View.VISIBLE);
        mTitle.setLeftButtonText(R.string.btn_cancel);
        mTitle.setRightButtonText(R.string.btn_done);
        mTitle.setOnLeftButtonClickListener(this);
        mTitle.setOnRightButtonClickListener(this);

        this.getWindow().setGravity(Gravity.BOTTOM);
        // Before API 26 the window just wraps its content. From API 26 on, the height is computed
        // explicitly after the first layout pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            final Drawable bottom = context.getDrawable(R.drawable.time_picker_widget_bottom);
            mDatePicker.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so it runs on only one pre-draw
                            // pass.
                            mDatePicker.getViewTreeObserver().removeOnPreDrawListener(this);
                            int h1 = mTitle.getMeasuredHeight();
                            int h2 = mDatePicker.getMeasuredHeight();
                            int h3 = bottom.getIntrinsicHeight();
                            // The window height is the title bar plus the picker plus the bottom
                            // drawable's intrinsic height, for example 150 + 600 + 30 = 780 px.
                            int total = h1 + h2 + h3;
                            Log.d("DatePicker", "h1:" + h1 + " h2:" + h2 + " h3:" + h3
                                    + " total:" + total);
                            SmartisanDatePickerDialog.this.getWindow().setLayout(
                                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, total);
                            // Returning false cancels this draw pass because the window is being
                            // resized, and the next pass draws at the new height.
                            return false;
                        }
                    });
        }

        setCanceledOnTouchOutside(true);
    }

    public SmartisanDatePicker getDatePicker() {
        return mDatePicker;
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_left:
                dismiss();
                break;
            // The listener is notified before dismiss, so it gets the picker's values while the
            // dialog is still showing.
            case R.id.btn_cancel_right:
                tryNotifyDateSet();
                dismiss();
                break;
            default:
                break;
        }
    }

    public void onDateChanged(SmartisanDatePicker view, int year, int monthOfYear, int dayOfMonth,
            DatePickerType pickerType) {
        // The type is stored before updateTitle runs, because updateTitle reads mPickerType to
        // choose the format.
        mPickerType = pickerType;
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    private void updateTitle(int year, int month, int day) {
        // clear resets every field, including time of day, so values left over from an earlier
        // call do not leak into the formatted date. The month is 0-based, as in Calendar.
        mCalendar.clear();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        // When SmartisanDatePicker.seemsUnsetYear reports true, the title shows only the
        // abbreviated month and day. Otherwise it also shows the abbreviated weekday and the year.
        final String title = SmartisanDatePicker.seemsUnsetYear(year, mPickerType) ? DateUtils.formatDateTime(
                this.getContext(), mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_NO_YEAR
                    | DateUtils.FORMAT_ABBREV_MONTH) : DateUtils.formatDateTime(
                this.getContext(), mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_ABBREV_WEEKDAY
                    | DateUtils.FORMAT_ABBREV_MONTH);
        mTitle.setTitle(title);
    }

    private void tryNotifyDateSet() {
        // With no listener, done only dismisses the dialog. Focus is cleared from the picker
        // before its year, month and day are read.
        if (mCallBack != null) {
            mDatePicker.clearFocus();
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),
                    mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, mDatePicker.getYear());
        state.putInt(MONTH, mDatePicker.getMonth());
        state.putInt(DAY, mDatePicker.getDayOfMonth());
        // The type is stored as its enum ordinal and read back by onRestoreInstanceState.
        state.putInt(TYPE, mPickerType.ordinal());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        int type = savedInstanceState.getInt(TYPE);
        // A saved type of 0 restores EVENT, and any other value restores BIRTHDAY. init also
        // re-registers this dialog as the change listener.
        mDatePicker.init(type == 0 ? DatePickerType.EVENT : DatePickerType.BIRTHDAY, year, month, day, this);
    }

    @Override
    protected void onStop() {
        // Focus is cleared from the picker before the dialog stops.
        mDatePicker.clearFocus();
        super.onStop();
    }
}
