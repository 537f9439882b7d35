/*
 * Callback receiving a named event together with its JSON parameters.
 */
package com.bytedance.bdturing;

import org.json.JSONObject;

public interface EventListener {
    void onEvent(String eventName, JSONObject params);
}
