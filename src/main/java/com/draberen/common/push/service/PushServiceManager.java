/*
 * A lazily created singleton that binds CoreService, keeps the instance the binder returns, and
 * forwards task types to it. As soon as the binding connects it queues a connect. Every forwarded
 * task restarts a repeating 40-second timer that asks the service for a heartbeat.
 * startPushDataTask2 does nothing before the binding completes or after unbinding, because it
 * first checks coreService.
 */
package com.draberen.common.push.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import com.draberen.common.push.PushClient;

import unnamed.CometLogger;

public class PushServiceManager {

    private static PushServiceManager instance = null;
    private CoreService coreService;

    /**
     * One Timer is shared by every status task, and cancelling a task leaves the timer usable for
     * the next schedule.
     */
    private Timer timer = new Timer();
    private TimerTask statusTask;

    private PushServiceManager() {

    }

    public static PushServiceManager getInstance() {
        if (instance == null) {
            instance = new PushServiceManager();
        }
        return instance;
    }

    public void startStatusTimer() {
        statusTask = new TimerTask() {
            @Override
            public void run() {
                // Type 1 asks the service for a heartbeat.
                coreService.sendTaskMessage(1);
                CometLogger.log("PushServiceManager", "PushClient--status--" +
                    PushClient.getInstance(coreService.getApplicationContext()).getStatus());
            }
        };
        // The first run comes 40000 ms after scheduling, then one every 40000 ms.
        timer.schedule(statusTask, 40 * 1000, 40 * 1000);
    }

    private void cancelStatusTimer() {
        if (statusTask != null) {
            statusTask.cancel();
            statusTask = null;
        }
    }

    private void stopStatusTimer() {
        cancelStatusTimer();
    }

    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            coreService = ((CoreService.LocalBinder) arg1).getService();
            // Type 0 queues a connect as soon as the service is reachable.
            PushServiceManager.getInstance().startPushDataTask2(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            coreService = null;
        }
    };

    public void bindPushService2(Context context) {
        // Binds only when no service instance is held yet.
        if (coreService == null) {
            CometLogger.log("PushServiceManager", "bindPushService()");
            Intent in = new Intent(context, CoreService.class);
            context.bindService(in, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindPushService2(Context context) {
        if (coreService != null) {
            CometLogger.log("PushServiceManager", "unbindPushService()");
            context.unbindService(connection);
            coreService = null;
            stopStatusTimer();
        }
    }

    public void startPushDataTask2(int type) {
        if (coreService != null) {
            CometLogger.log("PushServiceManager", "startPushDataTask()");
            coreService.sendTaskMessage(type);
            // Cancelling and then rescheduling moves the next timed heartbeat to 40 s after this
            // call.
            cancelStatusTimer();
            startStatusTimer();
        }
    }
}
