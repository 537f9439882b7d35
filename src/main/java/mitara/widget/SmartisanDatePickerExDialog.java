/*
 * Shows a bottom-anchored date picker dialog whose title bar shows the picked date and whose right
 * button reports it. The constructor inflates the layout, initializes the picker with this dialog
 * as its change listener, and renders the title. Each onDateChanged stores the reported picker
 * type and re-renders the title through the shared Calendar. The right button hands year, month
 * and day to the OnDateSetListener before dismissing; the left button only dismisses. Saved state
 * holds the picked date and type, and restore re-initializes the picker from them.
 */
package mitara.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mitara.internal.R;

import java.util.Calendar;

import mitara.util.DrawableSizeUtil;
import mitara.widget.SmartisanDatePickerEx.DatePickerType;

public class SmartisanDatePickerExDialog extends Dialog implements View.OnClickListener, SmartisanDatePickerEx.OnDateChangedListener {
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
     * the same key for each value.
     */
    private static final String DAY = "day";
    private static final String MONTH = "month";
    private static final String TYPE = "type";
    private static final String YEAR = "year";
    /**
     * Not final because onDateChanged replaces it with the type the picker reports, and
     * updateTitle reads it to choose the title format.
     */
    private DatePickerType mPickerType;
    private final OnDateSetListener mCallBack;
    /**
     * Reused by every updateTitle call only to turn year, month and day into milliseconds for
     * formatting.
     */
    private final Calendar mCalendar;
    private final SmartisanDatePickerEx mDatePicker;
    private final MenuDialogTitleBar mTitle;

    public interface OnDateSetListener {
        void onDateSet(SmartisanDatePickerEx view, int year, int monthOfYear, int dayOfMonth);
    }

    public SmartisanDatePickerExDialog(Context context, OnDateSetListener callBack, int year, int month, int day) {
        this(context, callBack, year, month, day, DatePickerType.EVENT);
    }

    /**
     * The order matters: the picker is initialized before updateTitle and after mPickerType is
     * set, and the listeners are attached after the button texts.
     */
    public SmartisanDatePickerExDialog(Context context, OnDateSetListener callBack, int year, int month, int day, DatePickerType type) {
        super(context, R.style.PickTimeDialogTheme);
        this.mPickerType = type;
        this.mCallBack = callBack;
        this.mCalendar = Calendar.getInstance();
        setContentView(R.layout.date_picker_ex_dialog);
        this.mTitle = (MenuDialogTitleBar) findViewById(R.id.menu_dialog_title_bar);
        DrawableSizeUtil.applySize(this.mTitle.getTitleView(), DrawableSizeUtil.toScaledSize(context, 19.0d));
        this.mDatePicker = (SmartisanDatePickerEx) findViewById(R.id.date_picker);
        // Passing this as the listener routes every later date change to onDateChanged, which
        // keeps the title in sync.
        this.mDatePicker.init(this.mPickerType, year, month, day, this);
        updateTitle(year, month, day);
        // 0 is View.VISIBLE.
        this.mTitle.setLeftButtonVisibility(0);
        this.mTitle.setLeftButtonText(R.string.btn_cancel);
        this.mTitle.setRightButtonText(R.string.btn_done);
        this.mTitle.setOnLeftButtonClickListener(this);
        this.mTitle.setOnRightButtonClickListener(this);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * With a null callback nothing is reported, but onClick still dismisses. Focus is cleared
     * before year, month and day are read from the picker.
     */
    private void tryNotifyDateSet() {
        if (this.mCallBack != null) {
            this.mDatePicker.clearFocus();
            this.mCallBack.onDateSet(this.mDatePicker, this.mDatePicker.getYear(), this.mDatePicker.getMonth(), this.mDatePicker.getDayOfMonth());
        }
    }

    /**
     * Formats the date shown in the title; month goes straight into Calendar.MONTH, so it is
     * zero-based, for example 0 for January.
     */
    private void updateTitle(int year, int month, int day) {
        String title;
        // clear() drops the current time that Calendar.getInstance() filled in, so every field not
        // set below, including the time of day, starts from its default rather than the previous
        // value.
        this.mCalendar.clear();
        this.mCalendar.set(Calendar.YEAR, year);
        this.mCalendar.set(Calendar.MONTH, month);
        this.mCalendar.set(Calendar.DAY_OF_MONTH, day);
        // When the picker reports that the year counts as unset for this type, the title omits
        // both the year and the weekday, since a weekday depends on the year.
        if (SmartisanDatePickerEx.seemsUnsetYear(year, this.mPickerType)) {
            title = DateUtils.formatDateTime(getContext(), this.mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        } else {
            title = DateUtils.formatDateTime(getContext(), this.mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }
        this.mTitle.setTitle(title);
    }

    public SmartisanDatePickerEx getDatePicker() {
        return this.mDatePicker;
    }

    /**
     * The right button reports the date and then closes the dialog; the left button closes it
     * without reporting. Clicks from any other view are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_left:
                dismiss();
                return;
            case R.id.btn_cancel_right:
                tryNotifyDateSet();
                dismiss();
                return;
            default:
                return;
        }
    }

    public void onDateChanged(SmartisanDatePickerEx view, int year, int monthOfYear, int dayOfMonth, DatePickerType type) {
        this.mPickerType = type;
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    /**
     * A stored type of 0 restores EVENT and any other value restores BIRTHDAY, matching the
     * ordinal written by onSaveInstanceState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        this.mDatePicker.init(savedInstanceState.getInt(TYPE) == 0 ? DatePickerType.EVENT : DatePickerType.BIRTHDAY, year, month, day, this);
    }

    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, this.mDatePicker.getYear());
        state.putInt(MONTH, this.mDatePicker.getMonth());
        state.putInt(DAY, this.mDatePicker.getDayOfMonth());
        // The type is stored as its ordinal, which onRestoreInstanceState maps back to a type.
        state.putInt(TYPE, this.mPickerType.ordinal());
        return state;
    }

    protected void onStop() {
        this.mDatePicker.clearFocus();
        super.onStop();
    }

    public void setLeftButtonText(int id) {
        setLeftButtonText(getContext().getResources().getString(id));
    }

    public void setLeftButtonText(CharSequence text) {
        // The null check keeps this from failing if it is called before the constructor has
        // assigned mTitle.
        if (this.mTitle != null) {
            this.mTitle.setLeftButtonText(text);
        }
    }

    public void setRightButtonText(int id) {
        setRightButtonText(getContext().getResources().getString(id));
    }

    public void setRightButtonText(CharSequence text) {
        if (this.mTitle != null) {
            this.mTitle.setRightButtonText(text);
        }
    }

    /**
     * Only the picker is updated here; the title changes only if the picker reports the change
     * through onDateChanged.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        this.mDatePicker.updateDate(year, month, dayOfMonth);
    }
}
