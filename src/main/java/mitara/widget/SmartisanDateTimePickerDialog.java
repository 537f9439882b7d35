/*
 * Shows a bottom-anchored dialog with a combined date and time picker and reports the chosen
 * instant in milliseconds when the right title-bar button is pressed. The constructor inflates the
 * layout and initializes the picker with the initial time and the allowed range. On API O and
 * later, the window height is set once after measuring, by the nested pre-draw listener; earlier
 * versions use WRAP_CONTENT. onClick sends the right button through tryNotifyDateSet before
 * dismissing, while the left button only dismisses.
 */
package mitara.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.mitara.internal.R;

import mitara.util.CalendarUtils;
import mitara.util.DrawableSizeUtil;

public class SmartisanDateTimePickerDialog extends Dialog implements View.OnClickListener {
    private final OnTimeSetListener mCallBack;
    private final mitara.widget.SmartisanDateTimePicker mDateTimePicker;
    private final MenuDialogTitleBar mTitleParent;
    /**
     * Measured together with the picker by the pre-draw listener to compute the window height.
     */
    private final View mTitleBar;

    // Sizes the window to title bar + picker + bottom drawable once the picker has been measured.
    class WindowSizePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * Only its intrinsic height is used, added below the title bar and picker when the window
         * height is computed.
         */
        final Drawable bottom;

        WindowSizePreDrawListener(Drawable drawable) {
            this.bottom = drawable;
        }

        public boolean onPreDraw() {
            // Removing itself first makes the sizing run only on the first pre-draw pass.
            SmartisanDateTimePickerDialog.this.mDateTimePicker.getViewTreeObserver().removeOnPreDrawListener(this);
            // Example: title bar 120 px, picker 600 px and drawable 30 px give a window height of
            // 750 px.
            SmartisanDateTimePickerDialog.this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (SmartisanDateTimePickerDialog.this.mTitleBar.getMeasuredHeight() + SmartisanDateTimePickerDialog.this.mDateTimePicker.getMeasuredHeight()) + this.bottom.getIntrinsicHeight());
            // Returning false cancels this drawing pass, so the next frame draws with the new
            // window size.
            return false;
        }
    }

    /**
     * The initial time is also passed as the minimum, so nothing earlier than the starting value
     * can be picked.
     */
    public SmartisanDateTimePickerDialog(Context context, OnTimeSetListener callBack, long init) {
        this(context, callBack, init, init, CalendarUtils.getLatestSupportedMillis());
    }

    public SmartisanDateTimePickerDialog(Context context, OnTimeSetListener callBack, long init, long minMills, long maxMills) {
        super(context, R.style.PickTimeDialogTheme);
        this.mCallBack = callBack;
        setContentView(R.layout.date_time_picker_dialog);
        this.mTitleParent = (MenuDialogTitleBar) findViewById(R.id.menu_dialog_title_bar_parent);
        this.mTitleBar = findViewById(R.id.menu_dialog_title_bar_container);
        DrawableSizeUtil.applySize(this.mTitleParent.getTitleView(), DrawableSizeUtil.toScaledSize(context, 19.0d));
        this.mDateTimePicker = (mitara.widget.SmartisanDateTimePicker) findViewById(R.id.date_time_picker);
        this.mDateTimePicker.init(init, minMills, maxMills, null);
        this.mTitleParent.setLeftButtonVisibility(0);
        this.mTitleParent.setRightButtonText(R.string.btn_done);
        this.mTitleParent.setLeftButtonText(R.string.btn_cancel);
        this.mTitleParent.setOnLeftButtonClickListener(this);
        this.mTitleParent.setOnRightButtonClickListener(this);
        getWindow().setGravity(Gravity.BOTTOM);
        // Below API O the window just wraps its content; from O on, the height is fixed in the
        // pre-draw listener after measurement.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            Drawable bottom = context.getDrawable(R.drawable.time_picker_widget_bottom);
            this.mDateTimePicker.getViewTreeObserver().addOnPreDrawListener(new WindowSizePreDrawListener(bottom));
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * With a null callback nothing is reported, though onClick still dismisses. Focus is cleared
     * before the picker's milliseconds are read.
     */
    private void tryNotifyDateSet() {
        if (this.mCallBack != null) {
            this.mDateTimePicker.clearFocus();
            this.mCallBack.onTimeSet(this.mDateTimePicker.getCurrentMills());
        }
    }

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

    /**
     * Clears the picker's focus when the dialog stops, before the superclass handles the stop.
     */
    protected void onStop() {
        this.mDateTimePicker.clearFocus();
        super.onStop();
    }

    public void setLeftButtonText(int id) {
        setLeftButtonText(getContext().getResources().getString(id));
    }

    public void setLeftButtonText(CharSequence text) {
        // Guards against a null title bar, the same way as setRightButtonText.
        if (this.mTitleParent != null) {
            this.mTitleParent.setLeftButtonText(text);
        }
    }

    public void setRightButtonText(int id) {
        setRightButtonText(getContext().getResources().getString(id));
    }

    public void setRightButtonText(CharSequence text) {
        if (this.mTitleParent != null) {
            this.mTitleParent.setRightButtonText(text);
        }
    }

    /**
     * The constructor sets no title, so the title stays empty until this is called.
     */
    public void updateTitle(String title) {
        this.mTitleParent.setTitle(title);
    }
}
