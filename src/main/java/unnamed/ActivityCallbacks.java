/*
 * Counts the app's started and resumed activities from the platform lifecycle callbacks, answers
 * whether any is in the foreground or resumed, and calls one listener on each resume. During a
 * switch the next activity starts before the previous one stops, so started goes 1, 2, 1 and never
 * reads zero.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The install SDK's view of the app's activities: whether one is started (foreground) or resumed,
 * and a callback each time one resumes.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks, ResumeSource {
    private int started;
    private int resumed;
    private OnResumeListener listener;

    @Override
    public void setOnResumeListener(OnResumeListener l) {
        listener = l;
    }

    @Override
    public boolean isInForeground() {
        return started > 0;
    }

    @Override
    public boolean isResumed() {
        return resumed > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Floored at zero so a pause for an activity that resumed before registration cannot drive
        // the count negative; stop does the same.
        resumed = Math.max(0, resumed - 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started = Math.max(0, started - 1);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
