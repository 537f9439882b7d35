/*
 * Builds a JSON object with "event_type" and optional "params" and hands it to the ApplogService
 * found through ServiceManager under one fixed event name; the numbered helpers wrap a single
 * string in params through Builder. Nothing is sent when that service or the app context is
 * missing.
 */
package com.ss.android.update;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.service.middleware.applog.ApplogService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update SDK events, numbered by type, sent as "upgrade_event" through the registered ApplogService.
 */
class EventLogger {
    static void logEvent(int type) {
        logEvent(type, null, null);
    }

    static void logEvent(int type, String label, JSONObject params) {
        ApplogService applog = ServiceManager.getService(ApplogService.class);
        UpdateController controller = UpdateController.getInstance();
        // Events are dropped, not queued, so those raised before setup are lost.
        if (applog == null || controller.getContext() == null) {
            return;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("event_type", type);
            if (params != null) {
                o.put("params", params);
            }
        } catch (JSONException ignored) {
        }
        applog.onEvent(controller.getContext(), "upgrade_event", label, null, 0, 0, o);
    }

    static void logError(int type, String message) {
        // String.valueOf turns a null message into the text "null", so the key is still sent.
        logEvent(type, null, Builder.create().put("error", String.valueOf(message)).build());
    }

    static void logPingStatus(int status) {
        logEvent(5, null, Builder.create().put("ping_status", String.valueOf(status)).build());
    }

    static void logWhitelistStatus(int status) {
        logEvent(6, null, Builder.create().put("wifi_status", String.valueOf(status)).build());
    }

    static class Builder {
        private final JSONObject o = new JSONObject();

        static Builder create() {
            return new Builder();
        }

        Builder put(String key, String value) {
            try {
                o.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        JSONObject build() {
            return o;
        }
    }
}
