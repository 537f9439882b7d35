package com.draberen.feedbackhelper.utils;

import android.app.Dialog;

/**
 * Passes a null Context to Dialog; only subclasses can call this constructor.
 */
public class CustomDialog extends Dialog {

    protected CustomDialog() {
        super(null);
    }
}
