/*
 * One callback per event kind: legacy events with category, tag, label, two numbers and extra
 * JSON; v3 events with params; and misc logs.
 */
package com.bytedance.applog;

import org.json.JSONObject;

/**
 * Registered per dispatch tag in EventDispatcher; hears events before AppLog receives them.
 */
public interface EventListener {
    void onEvent(String category, String tag, String label, long value, long extValue, String extJson);

    void onEventV3(String event, JSONObject params);

    void onMiscEvent(String logType, JSONObject params);
}
