/*
 * Receives broadcasts, keeps only those addressed to this app or system connectivity changes, and
 * debounces them on a Handler so that a single push task starts through PushServiceManager one
 * second after the last accepted broadcast. A switch-change broadcast is rewritten into a
 * connectivity intent that carries its login flag, so the handler only has to tell two actions
 * apart. The handler stores the latest context and intent in fields, and each accepted broadcast
 * overwrites them before the delayed message fires.
 */
package com.draberen.common.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import unnamed.CometLogger;

public class CoreReceiver extends BroadcastReceiver {
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the receiver.
     */
    private ReceiverHandler handler = new ReceiverHandler();

    @Override
    public void onReceive(Context c, Intent intent) {

        String action = intent.getAction();
        boolean login = intent.getBooleanExtra("login", false);
        CometLogger.log("CommonCoreReceiver", action + " and type is " + intent.getIntExtra("type", 1) + " and login is " + login);
        CometLogger.log("CommonCoreReceiver", action + " and package " + intent.getPackage());
        CometLogger.log("CommonCoreReceiver", action + " and context package " + c.getPackageName());
        // Connectivity changes pass whatever package they carry, while every other action must
        // name this app's package.
        if (!TextUtils.equals(intent.getPackage(), c.getApplicationContext().getPackageName()) && !ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }
        CometLogger.acquireWakeLock(c);
        // a switch change is handled like a connectivity change
        if ("com.draberen.common.push.SWITCH_CHANGED".equals(action)) {
            action = ConnectivityManager.CONNECTIVITY_ACTION;
            intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            intent.putExtra("login", login);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || "com.draberen.common.push.PENDING_INTENT".equals(action)) {
            handler.setContextAndIntent(c, intent);
            // Removing the queued message first collapses bursts into one run. A connectivity
            // change at 0 ms and a pending-intent at 500 ms give a single run at 1500 ms, and that
            // run uses the pending-intent.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    class ReceiverHandler extends Handler {

        Context context;
        Intent intent;

        public void setContextAndIntent(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override public void handleMessage(Message msg) {
            String action = this.intent.getAction();
            CometLogger.log("CommonCoreReceiver MessageQueue ", action);
            boolean islogin = this.intent.getBooleanExtra("login", true);
            // Only a switch change sent with login false starts nothing; the system's connectivity
            // broadcast and the alarm's intent carry no login extra.
            if (!islogin) return;

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean network_off = !CometLogger.isNetworkAvailable(this.context, false);
                // If the network is available this sends type 0 (connect); if there is no network
                // it sends type 1 (heartbeat).
                PushServiceManager.getInstance().startPushDataTask2(network_off ? 1 : 0);
            } else if ("com.draberen.common.push.PENDING_INTENT".equals(action)) {
                // Defaults to 1, a heartbeat, when the extra is absent.
                int type = this.intent.getIntExtra("type", 1);
                CometLogger.log("CommonCoreReceiver", "type is " + type);
                PushServiceManager.getInstance().startPushDataTask2(type);
            }
        }
    }
}
