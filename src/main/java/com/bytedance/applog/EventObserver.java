/*
 * The same three event kinds, each stamped with a local time. Legacy events arrive as a single
 * string.
 */
package com.bytedance.applog;

import org.json.JSONObject;

/**
 * Hears each event AppLog records, with its local time: legacy events, event_v3 events and misc
 * logs.
 */
public interface EventObserver {
    void onEvent(long localTime, String event);

    void onEventV3(long localTime, String event, JSONObject params);

    void onMiscEvent(long localTime, String logType, JSONObject params);
}
