/*
 * Measures one press: start stamps the down time, and stop stamps the up time and passes the end
 * point and elapsed time to the listener.
 */
package com.bytedance.bdturing;

import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times one press on the smart verify button and reports where it ended, as the verify data the
 * page checks: {"click_coordinate": [x, y], "press_duration": ms}.
 */
class GestureTracker {
    interface GestureListener {
        void onGesture(JSONObject data);
    }

    private long startTime;
    private long endTime;

    void start() {
        startTime = System.currentTimeMillis();
    }

    void stop(MotionEvent event, GestureListener listener) {
        endTime = System.currentTimeMillis();
        try {
            // Example: start at 1000 ms and stop at 1180 ms give press_duration 180; without start
            // the start time is 0, so the duration is the whole clock value.
            listener.onGesture(new JSONObject()
                    .put("click_coordinate", new JSONArray().put(event.getX()).put(event.getY()))
                    .put("press_duration", endTime - startTime));
        } catch (JSONException e) {
            TuringLog.logException(e);
        }
    }

    long getEndTime() {
        return endTime;
    }
}
