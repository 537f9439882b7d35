/*
 * Sync adapter that moves no data itself. For forced or upload syncs, it forwards the request as a
 * broadcast to this package's CommonSyncReceiver, tagged with a task id: 2 for calendar, 1 for
 * contacts, 3 for notes. Syncs without either flag, and unknown authorities, end without any
 * action, and syncResult is never changed.
 */
package com.draberen.common.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import unnamed.SyncUtils;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private final AccountManager accountManager;

    private final Context context;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        this.accountManager = AccountManager.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        SyncUtils.log("SyncAdapter", "onPerformSync account " + account.toString() + "  authority = " + authority);
        SyncUtils.log("SyncAdapter", "onPerformSync extras " + (extras != null ? extras.toString() : null));
        // Missing keys default to false, so a broadcast is only considered when the caller set
        // force or upload.
        boolean manual = extras.getBoolean("force", false);
        boolean uploading = extras.getBoolean("upload", false);
        SyncUtils.log("SyncAdapter", "onPerformSync manual:" + manual + " upload:" + uploading);
        if (manual || uploading) {
            Intent sendBroadcast = new Intent("com.draberen.cloudsync.user_data_sync_changed");
            // The explicit component sends the broadcast straight to the receiver class inside
            // this same package.
            sendBroadcast.setComponent(new ComponentName(context.getPackageName(), "com.draberen.common.sync.services.CommonSyncReceiver"));
            SyncUtils.log("SyncAdapter", "authority is " + authority);
            // Example: a forced calendar sync sends manual=true and taskId=2, while an upload-only
            // calendar sync sends manual=false with the same taskId.
            if ("com.android.calendar".equals(authority)) {
                sendBroadcast.putExtra("manual", manual);
                sendBroadcast.putExtra("taskId", 2);
            } else if ("com.android.contacts".equals(authority)) {
                sendBroadcast.putExtra("manual", manual);
                sendBroadcast.putExtra("taskId", 1);
            } else if ("com.draberen.notet.notesinfo".equals(authority)) {
                sendBroadcast.putExtra("manual", manual);
                sendBroadcast.putExtra("taskId", 3);
                // Only the notes authority forwards force_sync_data, which defaults to false.
                sendBroadcast.putExtra("force_sync_data", extras != null ? extras.getBoolean("force_sync_data", false) : false);
            } else {
                // Unrecognised authorities return before sendBroadcast, so nothing is forwarded.
                return;
            }
            this.context.sendBroadcast(sendBroadcast);
        }
    }
}
