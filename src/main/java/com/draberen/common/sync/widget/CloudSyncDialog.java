package com.draberen.common.sync.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain Dialog on the context its subclass passes in.
 */
public class CloudSyncDialog extends Dialog {

    protected CloudSyncDialog(Context context) {
        super(context);
    }
}
