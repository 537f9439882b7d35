/*
 * Keeps a weak reference to the most recently resumed activity and clears it when that same
 * activity is destroyed, so callers can find the front activity without keeping it alive.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Tracks the activity in front, for BdTuringConfig.getActivity. */
public class LifecycleObserver implements Application.ActivityLifecycleCallbacks {
    public WeakReference<Activity> activity;

    public LifecycleObserver(Application application) {
        // Registration happens in the constructor; activities resumed before an instance exists
        // are not seen.
        application.registerActivityLifecycleCallbacks(this);
    }

    public void onActivityCreated(Activity a, Bundle b) {
    }

    public void onActivityStarted(Activity a) {
    }

    public void onActivityResumed(Activity a) {
        // Each resume replaces the reference, and pausing leaves it, so it may point at an
        // activity no longer in front.
        activity = new WeakReference<>(a);
    }

    public void onActivityPaused(Activity a) {
    }

    public void onActivityStopped(Activity a) {
    }

    public void onActivitySaveInstanceState(Activity a, Bundle b) {
    }

    public void onActivityDestroyed(Activity a) {
        // Destroying any other activity leaves the tracked one in place.
        if (activity != null && activity.get() == a) {
            activity = null;
        }
    }
}
