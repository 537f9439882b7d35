/*
 * Process-wide single background thread, named TuringVerifyThread, that runs queued work in order.
 * start2 creates it once, and before that sendMessage, sendDelayedMessage and post silently drop
 * their work. Message code 1 releases a dialog's resources, 2 feeds a bridge message to
 * EventUploader, and 3 flushes EventUploader.
 */
package com.bytedance.bdturing;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import unnamed.JsBridgeMessage;

public class VerifyWorkerThread {

    private HandlerThread thread;
    private WorkerHandler handler;

    private class WorkerHandler extends Handler {

        private WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must match the code: a VerifyDialog for 1 and a JsBridgeMessage for 2.
            // Unknown codes are ignored.
            switch (msg.what) {
                case 1:
                    handleDialogMessage(msg);
                    break;
                case 2:
                    EventUploader.process((JsBridgeMessage) msg.obj);
                    break;
                case 3:
                    EventUploader.flush();
                    break;
                default:
                    break;
            }
        }
    }

    private static class InstanceHolder {
        private static VerifyWorkerThread INSTANCE = new VerifyWorkerThread();
    }

    private VerifyWorkerThread() {

    }

    public static VerifyWorkerThread getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The check is repeated inside the lock so that two racing callers create only one thread and
     * handler.
     */
    public void start2() {
        if (thread == null) {
            synchronized (VerifyWorkerThread.class) {
                if (thread == null) {
                    thread = new HandlerThread("TuringVerifyThread");
                    thread.start();
                    handler = new WorkerHandler(thread.getLooper());
                }
            }
        }
    }

    /**
     * Requires start2 to have run, since thread is null until then.
     */
    public Looper getLooper() {
        return thread.getLooper();
    }

    public void sendMessage(int what, Object data) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, data);
            handler.sendMessage(msg);
        }
    }

    public void sendDelayedMessage(int what, Object data, long delayed) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, data);
            handler.sendMessageDelayed(msg, delayed);
        }
    }

    public void post(Runnable r) {
        if(handler != null){
            handler.post(r);
        }
    }

    private void handleDialogMessage(Message msg) {
        // A message without a dialog is ignored.
        if (msg.obj != null) {
            VerifyDialog dialog = (VerifyDialog) msg.obj;
            dialog.clearResource2();
        }
    }

}
