/*
 * Stores the time of the last tracker report in the app's private shared preferences, named after
 * the package, under one key.
 */
package com.draberen.notes;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitara.notes.NotesApplication;

public class TrackerTimeStore {
    private SharedPreferences prefs;
    public TrackerTimeStore() {
        Context context = NotesApplication.getAppContext();
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }

    public long getLastTrackTime() {
        // Returns 0 until saveTrackTime has run once.
        return prefs.getLong("tracker_time_stamp", 0);
    }

    public void saveTrackTime() {
        prefs.edit().putLong("tracker_time_stamp", System.currentTimeMillis()).apply();
    }

    public long currentTime() {
        // Reads the system clock in milliseconds, the same clock saveTrackTime stores, so the two
        // values can be compared directly.
        return System.currentTimeMillis();
    }

}
