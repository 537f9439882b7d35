package com.ss.android.article.base.ui;

import android.app.Activity;
import android.app.Dialog;

/**
 * Dialog that is not shown while its activity is finishing.
 */
public class SSDialog extends Dialog {
    protected Activity activity;

    /**
     * Builds the dialog on the activity that isActivityAlive and show check.
     */
    protected SSDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public boolean isActivityAlive() {
        return !activity.isFinishing();
    }

    @Override
    public void show() {
        // Showing a dialog for a finishing activity is skipped rather than attempted.
        if (!isActivityAlive()) {
            return;
        }
        super.show();
    }

}
