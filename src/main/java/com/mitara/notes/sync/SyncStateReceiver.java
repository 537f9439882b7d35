/*
 * Receives broadcasts and returns at once when the intent carries no action; nothing else is
 * handled.
 */
package com.mitara.notes.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SyncStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
    }
}
