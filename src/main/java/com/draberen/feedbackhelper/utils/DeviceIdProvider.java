/*
 * Returns a random UUID string created on the first request and stored in the private
 * "feedback_device" prefs, so later calls and app restarts get the same value.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The id sent as X-deviceid with feedback: made once per install and kept in prefs. */
public class DeviceIdProvider {
    private static final DeviceIdProvider INSTANCE = new DeviceIdProvider();

    public static DeviceIdProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized on the singleton so that two first-time callers cannot each generate and store
     * a different id; apply() writes to disk in the background, but the in-memory prefs already
     * hold the new value for the next call.
     */
    public synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("feedback_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
