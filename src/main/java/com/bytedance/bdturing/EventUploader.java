/*
 * Buffers touch samples in one static JSON array and hands the whole batch to the page on request;
 * every method locks the class, and a new batch starts after each hand-over or flush.
 */
package com.bytedance.bdturing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsBridgeMessage;

/**
 * Touch trace of the captcha dialog, kept on the verify worker thread until the page asks for it
 * (bytedcert.uploadEvent); cleared when the dialog closes.
 */
public final class EventUploader {
    private static JSONArray events = new JSONArray();

    private EventUploader() {
    }

    public static synchronized void addEvent(long time, float pressure, float touchMajor, int action, float x, float y) {
        try {
            // Each sample is one row [time, pressure, touchMajor, action, x, y]; a NaN or infinite
            // float makes JSONArray throw, and that row is dropped.
            events.put(new JSONArray().put(time).put(pressure).put(touchMajor).put(action).put(x).put(y));
        } catch (JSONException ignored) {
        }
    }

    public static synchronized void process(JsBridgeMessage message) {
        try {
            message.sendCallback(1, new JSONObject().put("events", events));
        } catch (JSONException ignored) {
        }
        events = new JSONArray();
    }

    public static synchronized void flush() {
        events = new JSONArray();
    }
}
