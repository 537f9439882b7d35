/*
 * Handler that forwards each message to a weakly held Callback, so queued messages do not keep the
 * callback alive.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that passes messages to a Callback it holds weakly.
 */
public class WeakHandler extends Handler {
    public interface Callback {
        void onMessage(Message msg);
    }

    private final WeakReference<Callback> ref;

    public WeakHandler(Looper looper, Callback callback) {
        super(looper);
        ref = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback c = ref.get();
        // Once the callback has been collected, messages are dropped silently, so the caller must
        // hold it strongly elsewhere.
        if (c != null) {
            c.onMessage(msg);
        }
    }
}
