/*
 * Throttles runnables that are posted to the main thread. A call that arrives within the throttle
 * window of the last accepted request cancels any pending post. It then either runs at once, if
 * the last run is old enough, or is delayed by the full window. The handler records when each
 * runnable actually ran, and postThrottled compares that time with the time of the last accepted
 * request.
 */
package com.mitara.notes.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitara.notes.utils.DebugLog;

public class SyncThrottler {

    private static volatile SyncThrottler instance;

    private long lastRequestTime = 0L;

    private long lastRunTime = 0L;


    private static final int MSG_POST = 1000;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_POST) {
                DebugLog.logDebug("SyncFrequencyController: " + System.currentTimeMillis());
                ((Runnable)msg.obj).run();
                lastRunTime = System.currentTimeMillis();
            }
        }
    };

    public static SyncThrottler getInstance() {
        if (instance == null) {
            synchronized (SyncThrottler.class) {
                if (instance == null) {
                    instance = new SyncThrottler();
                }
            }
        }
        return instance;
    }

    /**
     * Example with throttle 1000: a call at 0 runs at once, and a call at 500 is delayed to 1500.
     * A call at 800 removes that post and sets a new one for 1800, with lastRequestTime staying 0.
     * A call at 1200 is past the window from 0, so it runs at once, and the 1800 post stays
     * queued.
     */
    public void postThrottled(long throttle, Runnable r) {
        long curTime = System.currentTimeMillis();
        if ((curTime - lastRequestTime) < throttle) {
            // Within a burst, only the latest runnable survives, and earlier pending posts are
            // dropped.
            handler.removeMessages(MSG_POST);
            Message msg;
            if ((curTime - lastRunTime) >= throttle) {
                msg = new Message();
                msg.what = MSG_POST;
                msg.obj = r;
                handler.sendMessage(msg);
                lastRequestTime = curTime;
            } else {
                msg = new Message();
                msg.what = MSG_POST;
                msg.obj = r;
                handler.sendMessageDelayed(msg, throttle);
            }
        } else {
            Message msg = new Message();
            msg.what = MSG_POST;
            msg.obj = r;
            handler.sendMessage(msg);
            lastRequestTime = curTime;
        }
    }

}
