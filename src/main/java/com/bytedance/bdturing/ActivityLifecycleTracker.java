/*
 * Watches application-wide activity callbacks for one chosen Activity and tells VerifyReporter
 * when that Activity has gone to the background. A counter starts at 1, on the assumption that the
 * Activity is resumed. It rises on each resume and falls on each stop of that Activity, and
 * reaching zero triggers the report. register must be called before any callback arrives, and
 * unregister detaches it.
 */
package com.bytedance.bdturing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int resumedCount = 1; // 假定activity正处于resumed

    private Activity activity;

    ActivityLifecycleTracker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == this.activity) {
            ++resumedCount;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == this.activity) {
            --resumedCount;
            // Example: the count starts at 1, and a stop takes it to 0, which reports; a resume
            // gives 1, and the next stop reports again.
            if (resumedCount == 0) {
                VerifyReporter.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void register() {
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public void unregister() {
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
