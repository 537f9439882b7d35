/*
 * Turns sync-related broadcasts into sync requests for the bound sync service through
 * CommonSyncServiceManager. Nothing happens unless an account is present. Connectivity changes,
 * the alarm timeout and the user-data-changed action forward the intent's task id and flags as
 * they arrive. A push message starts task 3 as a manual sync only when it is of sync type, carries
 * the local account's uid and yields a non-empty sync command. Push messages that are rejected, or
 * that throw while parsed, call SyncUtils.clearSyncFlag().
 */
package com.draberen.common.sync.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.draberen.common.accounts.SmartisanAccountManager;

import org.json.JSONObject;

import unnamed.ImageTaskManager;
import unnamed.PushDataParser;
import unnamed.SyncUtils;

/**
 * 同步的广播的接收类
 */
public class CommonSyncReceiver extends BroadcastReceiver {

    private ImageTaskManager syncManager = ImageTaskManager.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        SyncUtils.log("CloudSyncReceiver", action);
        if (!SmartisanAccountManager.getInstance(context).hasAccount()) {
            SyncUtils.log("CloudSyncReceiver", "smartisan account is null");
            return;
        }
        // Read for the three actions below only; the push path ignores it and always asks for a
        // manual sync.
        boolean isManualSync = intent.getBooleanExtra("manual", false);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || "com.draberen.cloudsync.alarm_time_out".equals(action)
                || "com.draberen.cloudsync.user_data_sync_changed".equals(action)) {
            SyncUtils.prepareSync(context);
            // With missing extras this asks for task 0, which the service resolves to
            // SyncManager's current task, and isChecked true, since false would make the service
            // remove the task instead of starting it.
            int taskId = intent.getIntExtra("taskId", 0);
            boolean isChecked = intent.getBooleanExtra("isChecked", true);
            boolean forceSync = intent.getBooleanExtra("force_sync_data", false);
            CommonSyncServiceManager.getInstance().startSyncDataTask(taskId, isManualSync, isChecked, forceSync);
        }
        if ("com.draberen.common.push.MESSAGE_RECEIVE".equals(action)) {
            SyncUtils.prepareSync(context);
            try {
                // The second segment of the MIME type selects the message kind, so a type such as
                // "x/sync" passes; a null or slash-less type throws and lands in the catch, which
                // clears the flag.
                String msg_type = intent.getType().split("/")[1];
                if (!msg_type.equals("sync")) {
                    SyncUtils.clearSyncFlag();
                    return;
                }
                String date = PushDataParser.parseData(intent.getStringExtra("data"));
                SyncUtils.log("CloudSyncReceiver","data is " + date);
                String uid = new JSONObject(date).getString("uid");
                String localuid = SmartisanAccountManager.getInstance(context).getSmartisanAccount().getUid();
                // A push for any uid other than the signed-in account's is refused and clears the
                // flag instead of starting a sync.
                if (localuid.equals(uid)) {
                    String syncCmd = null;
                    syncCmd = SyncUtils.parseSyncPayload(date);
                    if (TextUtils.isEmpty(syncCmd)){
                        return;
                    }
                    SyncUtils.prepareSync(context);
                    CommonSyncServiceManager.getInstance().startSyncDataTask(3, true, true, false);
                } else {
                    SyncUtils.clearSyncFlag();
                    SyncUtils.log("CloudSyncReceiver","The push sync's account uid is illegal.");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                SyncUtils.clearSyncFlag();
            }
        }
    }
}
