package com.draberen.common.sync.widget;

import android.app.Dialog;

/**
 * Passes a null context to Dialog, so creating it depends on how Dialog treats null.
 */
public class CloudSyncDialog extends Dialog {

    protected CloudSyncDialog() {
        super(null);
    }
}
