package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers at most one callback on the main thread: either the result or the timeout, whichever
 * runs first, and then clears callback.
 */
public class DelayedInstallCallback implements com.bytedance.bdinstall.O00O000o {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private com.bytedance.bdinstall.O00O0o00 deviceInfo;
    private final long timeoutMillis;
    private com.bytedance.bdinstall.O00OOo0 callback;

    public DelayedInstallCallback(long timeoutMillis, com.bytedance.bdinstall.O00OOo0 callback, com.bytedance.bdinstall.O00O0o00 deviceInfo) {
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
        this.deviceInfo = deviceInfo;
    }

    private void registerForInstall() {
        if (deviceInfo == null || deviceInfo.O0000o0o()) {
            com.bytedance.bdinstall.O0000o00.O000000o(this);
        } else {
            com.bytedance.bdinstall.O0000o00.O000000o(String.valueOf(deviceInfo.O000000o())).O000000o(this);
        }
    }

    /**
     * Schedules the timeout after timeoutMillis. If a result has already been delivered, callback
     * is null and the timeout does nothing.
     */
    public void onTimeout() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.O000000o();
                    registerForInstall();
                }
                callback = null;
            }
        }, timeoutMillis);
    }

    /**
     * Posted to the main thread so it is serialized with the timeout runnable and the null check
     * on callback is race-free.
     */
    @Override
    public void O000000o(final com.bytedance.bdinstall.O00O0Oo0 result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.O000000o(result);
                    registerForInstall();
                }
                callback = null;
            }
        });
    }

}
