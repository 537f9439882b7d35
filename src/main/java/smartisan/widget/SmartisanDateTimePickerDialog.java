/*
 * Shows a date-and-time picker in a dialog anchored to the bottom of the screen, under a title bar
 * with cancel and done buttons. The constructor inflates the layout, gives the picker its starting
 * time and allowed range, routes both title buttons to this dialog's click handler, and sizes the
 * window. Done clears picker focus, passes the picked milliseconds to the listener, and then
 * dismisses. Cancel only dismisses. The button labels and the title can be changed after
 * construction through the title bar.
 */
package smartisan.widget;

import mitara.widget.OnTimeSetListener;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import unnamed.AppTextUtils;
import unnamed.CalendarUtils;

public class SmartisanDateTimePickerDialog extends Dialog implements View.OnClickListener {
    private final OnTimeSetListener mCallBack;
    private final MenuDialogTitleBar mTitleParent;
    private final View mTitleBar;
    private final SmartisanDateTimePicker mDateTimePicker;

    public SmartisanDateTimePickerDialog(Context context, OnTimeSetListener callBack, long date) {
        // The start date also serves as the minimum, so no earlier time can be picked. The maximum
        // comes from CalendarUtils.getMaxTime().
        this(context, callBack, date, date, CalendarUtils.getMaxTime());
    }

    public SmartisanDateTimePickerDialog(Context context, OnTimeSetListener callBack, long date,
                                         long minDate, long maxDate) {
        super(context, R.style.PickTimeDialogTheme);

        mCallBack = callBack;

        setContentView(R.layout.date_time_picker_dialog);

        mTitleParent = findViewById(R.id.menu_dialog_title_bar_parent);
        mTitleBar = findViewById(R.id.menu_dialog_title_bar_container);

        AppTextUtils.setMaxTextSize(mTitleParent.getTitleView(), AppTextUtils.dpToPx(context, 19.0));

        mDateTimePicker = findViewById(R.id.date_time_picker);
        mDateTimePicker.init(date, minDate, maxDate, null);

        mTitleParent.setLeftButtonVisibility(View.VISIBLE);
        mTitleParent.setRightButtonText(R.string.btn_done);
        mTitleParent.setLeftButtonText(R.string.btn_cancel);
        mTitleParent.setOnLeftButtonClickListener(this);
        mTitleParent.setOnRightButtonClickListener(this);

        getWindow().setGravity(Gravity.BOTTOM);
        // Before API 26 the window fills the width and wraps its content. From API 26 on, the
        // height is set only after the views are measured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

        } else {
            final Drawable bottom = context.getDrawable(R.drawable.time_picker_widget_bottom);
            // Size the window once to title bar + picker + bottom decoration height.
            mDateTimePicker.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first means it runs only once. Returning false cancels
                    // this draw pass, so the next frame draws at the new height. For example, a
                    // 150 px title bar, a 600 px picker and a 40 px bottom drawable give a 790 px
                    // window.
                    mDateTimePicker.getViewTreeObserver().removeOnPreDrawListener(this);
                    final int titleBarHeight = mTitleBar.getMeasuredHeight();
                    final int dateTimePickerHeight = mDateTimePicker.getMeasuredHeight();
                    final int bottomHeight = bottom.getIntrinsicHeight();
                    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            titleBarHeight + dateTimePickerHeight + bottomHeight);
                    return false;
                }
            });
        }

        setCanceledOnTouchOutside(true);
    }

    private void tryNotifyDateSet() {
        if (mCallBack != null) {
            // Focus is cleared before the value is read, so no focused child still holds the
            // picker's focus at that point.
            mDateTimePicker.clearFocus();
            mCallBack.onTimeSet(mDateTimePicker.getCurrentMills());
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The left button only dismisses. The right button's id, despite its name, is the done
        // action.
        if (id == R.id.btn_cancel_left) {
            dismiss();

        } else if (id == R.id.btn_cancel_right) {
            tryNotifyDateSet();
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        // Picker focus is also cleared on any close, including a touch outside the dialog, which
        // calls no callback.
        mDateTimePicker.clearFocus();
        super.onStop();
    }

    public void setLeftButtonText(int resId) {
        // Resolves the string resource and delegates to the CharSequence overload. The
        // right-button overload works the same way.
        setLeftButtonText(getContext().getResources().getString(resId));
    }

    public void setLeftButtonText(CharSequence text) {
        if (mTitleParent != null) {
            mTitleParent.setLeftButtonText(text);
        }
    }

    public void setRightButtonText(int resId) {
        setRightButtonText(getContext().getResources().getString(resId));
    }

    public void setRightButtonText(CharSequence text) {
        if (mTitleParent != null) {
            mTitleParent.setRightButtonText(text);
        }
    }

    public void updateTitle(String text) {
        mTitleParent.setTitle(text);
    }

}
