/*
 * Delivers one install outcome to an InstallCallback on the main thread: either the result, or
 * onFinish once timeoutMillis passes without one. onTimeout must be called to start, since it
 * registers this object as the listener and schedules the fallback, while onResult posts the
 * result. Both runnables clear callback after running and both run on the main looper, so
 * whichever runs first is the only one the callback sees; the later one finds callback null and
 * does nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class DelayedInstallCallback implements com.bytedance.bdinstall.ResultListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private com.bytedance.bdinstall.InstallConfig deviceInfo;
    private final long timeoutMillis;
    private com.bytedance.bdinstall.InstallCallback callback;

    public DelayedInstallCallback(long timeoutMillis, com.bytedance.bdinstall.InstallCallback callback, com.bytedance.bdinstall.InstallConfig deviceInfo) {
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
        this.deviceInfo = deviceInfo;
    }

    private void registerForInstall() {
        // A null config or default prefs uses the shared listener registration; otherwise the
        // listener is set on the instance keyed by the app id as text.
        if (deviceInfo == null || deviceInfo.isDefaultPrefs()) {
            com.bytedance.bdinstall.InstallFacade.registerListener(this);
        } else {
            com.bytedance.bdinstall.InstallFacade.getInstanceByName(String.valueOf(deviceInfo.getAppId())).setListener(this);
        }
    }

    public void onTimeout() {
        registerForInstall();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                callback = null;
            }
        }, timeoutMillis);
    }

    @Override
    public void onResult(final com.bytedance.bdinstall.InstallResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
                callback = null;
            }
        });
    }

}
