/*
 * Saves and reads one timestamp, in milliseconds, in the preferences file named after the package,
 * opened through NotesApplication's context.
 */
package com.draberen.notet;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitara.notes.NotesApplication;

public class TrackerTimeStore {
    private SharedPreferences prefs;

    public TrackerTimeStore(){
        if(prefs == null){
            // NotesApplication's context must already exist when the constructor runs.
            Context context = NotesApplication.getAppContext();
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }

    public long getLastTimeStamp(){
        // Returns 0 until saveTimeStamp has run once.
        return prefs.getLong("tracker_time_stamp",0);
    }

    public void saveTimeStamp(){
        prefs.edit().putLong("tracker_time_stamp",System.currentTimeMillis()).apply();
    }

    public long getCurrentTime(){
        return System.currentTimeMillis();
    }
}
