/*
 * Runs the push client's connect, heartbeat and disconnect steps on a background HandlerThread.
 * These steps are driven by integer task types that arrive through onStartCommand or through
 * sendTaskMessage, which PushServiceManager reaches through LocalBinder. Both entry points clear
 * every queued command before posting a new one, so only the latest request runs. Messages
 * delivered to callback are encrypted and broadcast to a fixed component, and client errors
 * schedule a retry alarm through CometLogger before the wake lock is released.
 */
package com.draberen.common.push.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;

import com.draberen.common.push.PushClient;

import unnamed.FeatureSwitch;
import unnamed.PushMessage;
import unnamed.CometLogger;
import unnamed.RetryConfig;
import unnamed.SecurityUtil;

public class CoreService extends Service {

    private Context context;
    private PushClient pushClient;
    private Looper looper;
    private ServiceHandler handler;

    /**
     * Added to the push client in startPushService and removed on disconnect or destroy.
     */
    private PushCallback callback = new PushCallback() {
        @Override public void onMessage(PushMessage msg) {
            msg.log("CommonCoreService");
            sendMessageToApps(msg);
        }

        @Override public void onMessages(ArrayList<PushMessage> msgs) {
            for (PushMessage msg : msgs) {
                msg.log("CommonCoreService");
                sendMessageToApps(msg);
            }
        }

        // The payload must be an Integer. Reason 2 retries after RetryConfig.RETRY_INTERVAL, and
        // reason 5 retries after that same interval only when the network is up. Any other reason
        // retries after a quarter of the heartbeat interval.
        @Override public void onError(Object obj) {
            CometLogger.log("CommonCoreService", "error!!!!");
            // Clears queued commands so that a stale connect or heartbeat does not run before the
            // alarm.
            removePendingMessages();
            int reason = (Integer) obj;
            if (reason == 2) {
                CometLogger.scheduleAlarm(context, RetryConfig.RETRY_INTERVAL, 1);
                CometLogger.log("CommonCoreService", "retry after " + RetryConfig.RETRY_INTERVAL / 1000 + "s");
            } else if (reason != 5) {
                // retry after a quarter of the heartbeat interval
                CometLogger.scheduleAlarm(context, pushClient.getHeartBeatInterval() / 4, 1);
                // The log converts to whole seconds before dividing by four, so a 250000 ms
                // interval logs 62s while the alarm is set for 62500 ms.
                CometLogger.log("CommonCoreService", "retry after " + pushClient.getHeartBeatInterval() / 1000 / 4 +
                    "s");
            } else if (CometLogger.isNetworkAvailable(context, false)) {
                CometLogger.scheduleAlarm(context, RetryConfig.RETRY_INTERVAL, 1);
                CometLogger.log("CommonCoreService", "retry after " + RetryConfig.RETRY_INTERVAL / 1000 + "s");
            }
            CometLogger.releaseWakeLock();
        }

        @Override public void onClosed() {
            CometLogger.log("CommonCoreService", "closed!!!!");
        }
    };

    @Override public void onCreate() {
        CometLogger.log("CommonCoreService", "onCreate()");
        super.onCreate();
        this.context = this;
        pushClient = PushClient.getInstance(this);

        // Every ServiceHandler message runs on this background-priority thread, off the main
        // thread.
        HandlerThread thread = new HandlerThread("CloudPushCoreService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // getLooper waits until the started thread has prepared its looper, so the handler can be
        // built right after start.
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override public IBinder onBind(Intent arg0) {
        CometLogger.log("CommonCoreService", "onBind()");
        return new LocalBinder();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        CometLogger.log("CommonCoreService", "onStartCommand()");

        // When the intent is null, nothing is queued and the service is not kept sticky.
        if (intent == null) return START_NOT_STICKY;

        // A missing type counts as 0, a connect.
        int type = intent.getIntExtra("type", 0);

        int pushStatus = CometLogger.getCloudPushStatus(context);
        CometLogger.log("CommonCoreService", "pushStatus  " + pushStatus);
        // Status 1 returns before anything is cleared or queued.
        if (pushStatus == 1) return START_STICKY;

        removePendingMessages();
        // When the feature switch is off, a disconnect is queued whatever the type. Types other
        // than 0 and 1 only clear the queue.
        if (!FeatureSwitch.getInstance().isEnabled(context)) {
            handler.sendEmptyMessage(ServiceHandler.DISCONNECT);
        } else if (type == 0) {
            handler.sendEmptyMessage(ServiceHandler.CONNECT);
        } else if (type == 1) {
            handler.sendEmptyMessage(ServiceHandler.HEARTBEAT);
        }
        return START_STICKY;
    }

    /**
     * Uses the same dispatch as onStartCommand but skips the push-status check. It is called from
     * PushServiceManager, including from its Timer thread, which Handler.sendEmptyMessage allows.
     */
    public void sendTaskMessage(int type) {
        removePendingMessages();
        if (!FeatureSwitch.getInstance().isEnabled(context)) {
            handler.sendEmptyMessage(ServiceHandler.DISCONNECT);
        } else if (type == 0) {
            handler.sendEmptyMessage(ServiceHandler.CONNECT);
        } else if (type == 1) {
            handler.sendEmptyMessage(ServiceHandler.HEARTBEAT);
        }
    }

    private void startPushService() {
        CometLogger.log("CommonCoreService", "start Push Service");
        pushClient.addListener(callback);
        pushClient.connect();
    }

    private void stopPushService() {
        CometLogger.log("CommonCoreService", "stop Push Service");
        pushClient.removeListener(callback);
        pushClient.disconnect();
    }

    private void sendHeartBeat() {
        CometLogger.log("CommonCoreService", "sendHeartBeat");
        pushClient.triggerHeartBeat();
    }

    private void removePendingMessages() {
        handler.removeMessages(ServiceHandler.CONNECT);
        handler.removeMessages(ServiceHandler.HEARTBEAT);
        handler.removeMessages(ServiceHandler.DISCONNECT);
    }

    private void sendMessageToApps(PushMessage msg) {
        CometLogger.log("CommonCoreService", "sendMessageToApps " + msg.getMid());
        try {
            Intent intent = new Intent();
            intent.setAction("com.draberen.common.push.MESSAGE_RECEIVE");
            intent.setComponent(new ComponentName("com.draberen.notet","com.draberen.common.sync.services.CommonSyncReceiver"));
            // The opcode goes into the intent's MIME type field, and the encrypted body goes into
            // the data extra.
            intent.setType(msg.getOpcode());
            intent.putExtra("data", SecurityUtil.encrypt(msg.getBody()));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        pushClient.removeListener(callback);
        // Quitting the looper drops any command still queued on the handler thread.
        looper.quit();
        // restart the service
        Intent keepAlive = new Intent();
        keepAlive.setClass(this, CoreService.class);
        // Any exception thrown by startService is printed and ignored.
        try {
            startService(keepAlive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final class ServiceHandler extends Handler {

        /**
         * These are the message codes; removePendingMessages clears each of these three.
         */
        static final int CONNECT = 1;
        static final int HEARTBEAT = 2;
        static final int DISCONNECT = 3;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT:
                    startPushService();
                    break;
                case HEARTBEAT:
                    sendHeartBeat();
                    break;
                case DISCONNECT:
                    stopPushService();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An in-process binder that hands out the service instance itself, which PushServiceManager
     * casts in order to call sendTaskMessage.
     */
    public class LocalBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }
}
