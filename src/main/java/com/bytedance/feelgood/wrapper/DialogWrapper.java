/*
 * Dialog subclass that mirrors every setCancelable call to an overridable hook and records a
 * positive flag before dismissing.
 */
package com.bytedance.feelgood.wrapper;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that tells its subclass when its cancelable flag changes and that the page can close
 * with an answer (positive: the survey was submitted).
 */
public class DialogWrapper extends Dialog {
    private volatile boolean positive;

    public DialogWrapper(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Runs after the platform flag is set; the base hook does nothing.
        setCancelable2(flag);
    }

    public void setCancelable2(boolean cancelable) {
    }

    /** Closes the dialog with the page's answer; safe from any thread. */
    public void close(boolean positive) {
        // Set before dismiss so that dismiss listeners reading isPositive see this answer.
        this.positive = positive;
        dismiss();
    }

    public boolean isPositive() {
        return positive;
    }
}
