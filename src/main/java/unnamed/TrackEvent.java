/*
 * Base for tracked events: subclasses build a JSON payload and clear their fields. track sends
 * that payload through the config's event dependency and then resets the subclass.
 */
package unnamed;

import android.text.TextUtils;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.Logger2;

import org.json.JSONObject;

public abstract class TrackEvent {
    protected abstract JSONObject buildParams();

    protected abstract void reset();

    // Reports the collected values, then resets them.
    public void track(InstallConfig installConfig, String eventName) {
        // The payload is built before any check, so it is created even when nothing is sent.
        JSONObject buildParams = buildParams();
        // Without a config or an event dependency nothing is sent and reset is skipped, so the
        // values stay for the next call.
        if (installConfig != null && installConfig.getEventDepend() != null) {
            installConfig.getEventDepend().onJsonResult(eventName, buildParams);
            if (!TextUtils.isEmpty(eventName)) {
                Logger2.info("EventTracking# " + eventName + installConfig.getAppId() + ", " + buildParams);
            }
            reset();
            if (!TextUtils.isEmpty(eventName)) {
                Logger2.info("EventTracking# " + eventName + installConfig.getAppId() + " reset.");
            }
        }
    }
}
