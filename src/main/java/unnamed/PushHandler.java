/*
 * Lazily creates one background thread named PushThreadHandler, with a WeakHandler on its looper,
 * and runs posted Runnables there. handleMsg ignores every message, so only posted Runnables do
 * work.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;

public class PushHandler implements WeakHandler.IHandler {

    private static PushHandler instance;

    private final HandlerThread handlerThread;
    private final WeakHandler weakHandler;
    private final Looper looper;

    public static PushHandler getInstance() {
        if (instance == null) {
            synchronized (PushHandler.class) {
                // The second null check under the lock keeps two threads from starting two
                // HandlerThreads.
                if (instance == null) {
                    instance = new PushHandler();
                }
            }
        }
        return instance;
    }

    private PushHandler() {
        handlerThread = new HandlerThread("PushThreadHandler");
        handlerThread.start();
        // getLooper on a started HandlerThread waits until its looper exists, so the handler is
        // bound to a live loop.
        looper = handlerThread.getLooper();
        weakHandler = new WeakHandler(looper, this);
    }

    public WeakHandler getHandler() {
        return weakHandler;
    }

    @Override
    public void handleMsg(Message message) {
    }

    public void post(Runnable command) {
        postDelayed(command, 0L);
    }

    public void postDelayed(Runnable command, long delayMillis) {
        // A zero or negative delay posts for immediate running.
        if (delayMillis <= 0L) {
            weakHandler.post(command);
        } else {
            weakHandler.postDelayed(command, delayMillis);
        }
    }

}
