/*
 * Turns verification milestones into named events: each public method picks an event name and one
 * or two parameters and hands them to event, which passes them to the listener in the current
 * config.
 */
package com.bytedance.bdturing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports what happens in a verification (load, result, close reason...) as "turing_verify_*"
 * events to the config's EventListener (the app sends them on to its event log).
 */
public final class VerifyReporter {
    /**
     * Each reason's name is the value sent as the "reason" parameter of the close event.
     */
    public enum CloseReason {
        CLOSE_REASON_APP("app_close"),
        CLOSE_REASON_MASK("mask_click_close"),
        CLOSE_REASON_BACK("back_close"),
        CLOSE_FB_CLOSE("fb_close"),
        CLOSE_FB_FEEDBACK("fb_feedback"),
        CLOSE_FB_MASK("fb_mask_click_close"),
        CLOSE_FB_SYSTEM("fb_system_close");

        private final String name;

        CloseReason(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private VerifyReporter() {
    }

    /**
     * Events are dropped silently when init has not run or no listener is set. Example:
     * reportStatus(0) sends "turing_verify_result" with {"code":0}; when key2 is null only the
     * first pair is sent.
     */
    private static void event(String name, String key, Object value, String key2, Object value2) {
        BdTuringConfig config = VerifyManager.getInstance().getConfig();
        EventListener listener = config == null ? null : config.getCallback();
        if (listener == null) {
            return;
        }
        try {
            // org.json drops a key whose value is null, so a null message leaves the load event
            // with only its code.
            JSONObject params = new JSONObject().put(key, value);
            if (key2 != null) {
                params.put(key2, value2);
            }
            listener.onEvent("turing_verify_" + name, params);
        } catch (JSONException e) {
            TuringLog.logException(e);
        }
    }

    public static void reportCloseReason(CloseReason reason) {
        event("close", "reason", reason.getName(), null, null);
    }

    public static void reportStatus(int code) {
        event("result", "code", code, null, null);
    }

    public static void reportStatusMessage(int code, String message) {
        event("load", "code", code, "message", message);
    }

    /**
     * Same as reportStatusMessage, a "load" event, unlike the overload below, which sends a
     * "settings" event.
     */
    public static void report(int code, String message) {
        reportStatusMessage(code, message);
    }

    public static void report(long duration, int result) {
        event("settings", "duration", duration, "result", result);
    }

    public static void reportOrientation(int orientation) {
        event("orientation", "orientation", orientation, null, null);
    }

    public static void onBackground() {
        event("background", "time", System.currentTimeMillis(), null, null);
    }
}
