package com.draberen.feedbackhelper.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog on the given context; only subclasses can call this constructor.
 */
public class CustomDialog extends Dialog {

    protected CustomDialog(Context context) {
        super(context);
    }
}
