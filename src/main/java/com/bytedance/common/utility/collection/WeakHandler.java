/*
 * Forwards each message to the IHandler while it is still reachable; once the IHandler is
 * collected, messages still in the queue are dropped.
 */
package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that passes messages to an IHandler it holds weakly, so queued messages don't keep it alive.
 */
public class WeakHandler extends Handler {
    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> ref;

    public WeakHandler(IHandler handler) {
        // Uses the calling thread's looper if it has one, otherwise the main looper.
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), handler);
    }

    public WeakHandler(Looper looper, IHandler handler) {
        super(looper);
        ref = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = ref.get();
        // A null message is skipped as well.
        if (handler != null && msg != null) {
            handler.handleMsg(msg);
        }
    }
}
