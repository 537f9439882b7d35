/*
 * Lifecycle callback that remembers only the most recently resumed activity, as its class name
 * plus the wall-clock time of the resume, and ignores every other lifecycle event. The record is
 * replaced whole on each resume, so a reader on another thread sees either the old record or the
 * new one through the volatile field.
 */
package com.bytedance.applog.collector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.applog.AppLogInstance;

import unnamed.ActivityRecord;

/**
 * Page tracking: keeps the activity last resumed in the app.
 */
public class ActivityCollector implements Application.ActivityLifecycleCallbacks {
    private final AppLogInstance appLog;
    /**
     * Null until the first resume, and never cleared on pause or destroy, so it can name an
     * activity that no longer exists.
     */
    private volatile ActivityRecord last;

    public ActivityCollector(AppLogInstance appLog) {
        this.appLog = appLog;
    }

    public ActivityRecord getLastActivityRecord() {
        return last;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        last = new ActivityRecord(activity.getClass().getName(), System.currentTimeMillis());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
