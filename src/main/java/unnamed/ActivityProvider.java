/*
 * Tracks the activity last created or resumed through lifecycle callbacks registered on the
 * Application, and hands it out on request. init registers only when given a non-null Application
 * other than the last one, so repeated calls with the same one add no second callback.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity currently in front (registered once on each Application it is given; a process
 * has one, a test run one a test).
 */
public class ActivityProvider {
    private static volatile Application registered;
    /**
     * Held weakly so a finished activity can still be garbage collected; getCurrentActivity then
     * returns null.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static synchronized void init(Application application) {
        if (registered == application || application == null) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { current = new WeakReference<>(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { current = new WeakReference<>(a); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) {
                // Clears only when the destroyed activity is the one held, so destroying a
                // background activity keeps the front one.
                if (current.get() == a) {
                    current = new WeakReference<>(null);
                }
            }
        });
    }

    public static Activity getCurrentActivity() {
        return current.get();
    }
}
