/*
 * Shows a date picker in a dialog pinned to the bottom of the screen, under a title bar with
 * cancel and done buttons whose title shows the chosen date. The constructor registers this dialog
 * as the picker's change listener, so date changes reach onDateChanged and then updateTitle, which
 * formats them through a shared Calendar. The done button reads year, month and day from the
 * picker and passes them to the callback, then dismisses; cancel only dismisses. Save and restore
 * carry the date and picker type through a Bundle.
 */
package smartisan.widget;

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
import android.view.WindowManager;

import java.util.Calendar;

import unnamed.AppTextUtils;

@Deprecated
public class SmartisanDatePickerDialog extends Dialog implements View.OnClickListener, SmartisanDatePicker.OnDateChangedListener {
    private static final String DAY = "day";
    private static final String MONTH = "month";
    private static final String TYPE = "type";
    private static final String YEAR = "year";
    private final OnDateSetListener mCallBack;
    /**
     * Reused by each updateTitle call, which clears it first, so no field from an earlier date
     * carries over.
     */
    private final Calendar mCalendar;
    private final SmartisanDatePicker mDatePicker;
    /**
     * Not final because onDateChanged replaces it; updateTitle reads it to decide whether the year
     * is shown.
     */
    private SmartisanDatePicker.DatePickerType mPickerType;
    private final MenuDialogTitleBar mTitle;

    public interface OnDateSetListener {
        void onDateSet(SmartisanDatePicker smartisanDatePicker, int year, int monthOfYear, int dayOfMonth);
    }

    public SmartisanDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        // The shorter constructor always uses the EVENT picker type.
        this(context, listener, year, monthOfYear, dayOfMonth, SmartisanDatePicker.DatePickerType.EVENT);
    }

    public SmartisanDatePickerDialog(Context pcontext, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, SmartisanDatePicker.DatePickerType pickerType) {
        super(pcontext, R.style.PickTimeDialogTheme);
        this.mPickerType = pickerType;
        this.mCallBack = callBack;
        this.mCalendar = Calendar.getInstance();
        setContentView(R.layout.date_picker_dialog);
        this.mTitle = (MenuDialogTitleBar) findViewById(R.id.menu_dialog_title_bar);
        // Caps the title text size at 19 dp, converted to pixels for this context.
        AppTextUtils.setMaxTextSize(this.mTitle.getTitleView(), AppTextUtils.dpToPx(pcontext, 19.0d));
        this.mDatePicker = (SmartisanDatePicker) findViewById(R.id.date_picker);
        // Passing this as the listener links picker changes to onDateChanged.
        this.mDatePicker.init(pickerType, year, monthOfYear, dayOfMonth, this);
        // Sets the title from the constructor arguments so a date shows before any change arrives.
        updateTitle(year, monthOfYear, dayOfMonth);
        this.mTitle.setLeftButtonVisibility(0);
        this.mTitle.setLeftButtonText(R.string.btn_cancel);
        this.mTitle.setRightButtonText(R.string.btn_done);
        this.mTitle.setOnLeftButtonClickListener(this);
        this.mTitle.setOnRightButtonClickListener(this);
        getWindow().setGravity(Gravity.BOTTOM);
        // Below Android O the window is full width with wrap-content height; from O on, the height
        // is computed at the first pre-draw, once views are measured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            final Drawable bottom = pcontext.getDrawable(R.drawable.time_picker_widget_bottom);
            this.mDatePicker.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override // android.view.ViewTreeObserver.OnPreDrawListener
                public boolean onPreDraw() {
                    // The listener removes itself first, so the height is computed only once.
                    SmartisanDatePickerDialog.this.mDatePicker.getViewTreeObserver().removeOnPreDrawListener(this);
                    int h1 = SmartisanDatePickerDialog.this.mTitle.getMeasuredHeight();
                    int h2 = SmartisanDatePickerDialog.this.mDatePicker.getMeasuredHeight();
                    int h3 = bottom.getIntrinsicHeight();
                    // Window height is the title height plus the picker height plus the bottom
                    // drawable's intrinsic height, e.g. 120 + 600 + 40 = 760 px.
                    int total = h1 + h2 + h3;
                    Log.d("DatePicker", "h1:" + h1 + " h2:" + h2 + " h3:" + h3 + " total:" + total);
                    SmartisanDatePickerDialog.this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, total);
                    // Returning false cancels this draw pass, so the next pass draws with the new
                    // window height.
                    return false;
                }
            });
        }
        setCanceledOnTouchOutside(true);
    }

    private void tryNotifyDateSet() {
        // With no callback nothing is reported, but onClick still dismisses.
        if (this.mCallBack != null) {
            this.mDatePicker.clearFocus();
            this.mCallBack.onDateSet(this.mDatePicker, this.mDatePicker.getYear(), this.mDatePicker.getMonth(), this.mDatePicker.getDayOfMonth());
        }
    }

    private void updateTitle(int year, int month, int day) {
        String dateString;
        this.mCalendar.clear();
        this.mCalendar.set(Calendar.YEAR, year);
        this.mCalendar.set(Calendar.MONTH, month);
        this.mCalendar.set(Calendar.DAY_OF_MONTH, day);
        // When seemsUnsetYear treats the year as unset for the current type, the title drops the
        // year and the weekday, which would depend on that year.
        if (SmartisanDatePicker.seemsUnsetYear(year, this.mPickerType)) {
            dateString = DateUtils.formatDateTime(getContext(), this.mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        } else {
            dateString = DateUtils.formatDateTime(getContext(), this.mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }
        this.mTitle.setTitle(dateString);
    }

    public SmartisanDatePicker getDatePicker() {
        return this.mDatePicker;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        // The right button, checked as btn_cancel_right, carries the done label set in the
        // constructor.
        if (id == R.id.btn_cancel_left) {
            dismiss();
        } else if (id == R.id.btn_cancel_right) {
            tryNotifyDateSet();
            dismiss();
        }
    }

    @Override // smartisan.widget.SmartisanDatePicker.OnDateChangedListener
    public void onDateChanged(SmartisanDatePicker view, int year, int monthOfYear, int dayOfMonth, SmartisanDatePicker.DatePickerType type) {
        // The type is stored before updateTitle runs, because updateTitle reads it.
        this.mPickerType = type;
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        int typeOrdinal = savedInstanceState.getInt(TYPE);
        // Ordinal 0 maps to EVENT and any other value to BIRTHDAY; a missing TYPE key reads as 0,
        // so it gives EVENT.
        this.mDatePicker.init(typeOrdinal == 0 ? SmartisanDatePicker.DatePickerType.EVENT : SmartisanDatePicker.DatePickerType.BIRTHDAY, year, month, day, this);
    }

    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, this.mDatePicker.getYear());
        state.putInt(MONTH, this.mDatePicker.getMonth());
        state.putInt(DAY, this.mDatePicker.getDayOfMonth());
        // Stored as an ordinal, which onRestoreInstanceState decodes.
        state.putInt(TYPE, this.mPickerType.ordinal());
        return state;
    }

    @Override // android.app.Dialog
    protected void onStop() {
        this.mDatePicker.clearFocus();
        super.onStop();
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        // Forwards to the picker; the dialog keeps no copy of the date itself.
        this.mDatePicker.updateDate(year, month, dayOfMonth);
    }
}
