package unnamed;

import android.text.TextUtils;

import com.bytedance.bdinstall.O000OO0o;
import com.bytedance.bdinstall.O00O0o00;

import org.json.JSONObject;

/**
 * Base for events whose values are gathered, sent as JSON, then cleared.
 */
public abstract class TrackEvent {
    protected abstract JSONObject buildParams();

    protected abstract void reset();

    // Reports the collected values, then resets them.
    public void track(O00O0o00 installConfig, String str) {
        JSONObject buildParams = buildParams();
        // With no config or no receiver, nothing is sent and the values are not reset, so they
        // carry over to the next call.
        if (installConfig != null && installConfig.O000O0o0() != null) {
            installConfig.O000O0o0().O000000o(str, buildParams);
            if (!TextUtils.isEmpty(str)) {
                O000OO0o.O000000o("EventTracking# " + str + installConfig.O000000o() + ", " + buildParams);
            }
            // Resetting after sending lets the same instance be reused for the next event.
            reset();
            if (!TextUtils.isEmpty(str)) {
                O000OO0o.O000000o("EventTracking# " + str + installConfig.O000000o() + " reset.");
            }
        }
    }
}
