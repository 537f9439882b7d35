/*
 * Handler that delivers messages on the given looper to a callback held only weakly, so a pending
 * message does not keep the callback's owner alive. Once the callback has been collected, or when
 * the message is null, handleMessage drops the message silently.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler2 extends Handler {

    WeakReference<Callback> callbackRef;


    public interface Callback {
        public void onMessage(Message msg);
    }

    public WeakHandler2(Looper looper, Callback callback) {
        super(looper);
        callbackRef = new WeakReference<Callback>(callback);

    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        if (callback != null && msg != null) {
            callback.onMessage(msg);
        }
    }
}
