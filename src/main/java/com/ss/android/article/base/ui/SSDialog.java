package com.ss.android.article.base.ui;

import android.app.Activity;
import android.app.Dialog;

/**
 * Dialog that is not shown while its activity is finishing.
 */
public class SSDialog extends Dialog {
    protected Activity activity;

    /**
     * Passes a null context to Dialog; subclasses must set activity before isActivityAlive or show
     * is called.
     */
    protected SSDialog() {
        super(null);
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
