/*
 * Reports app-level foreground and background transitions from activity lifecycle callbacks to one
 * optional Listener. A resume after a background state fires onForeground at once, while a pause
 * only schedules a check on the main thread 30 seconds later; any resume in that window cancels
 * it. The constructor seeds the state by reading the framework-internal activity records through
 * reflection.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;

import java.lang.reflect.Field;
import java.util.Map;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static WeakHandler handler = new WeakHandler(Looper.getMainLooper(), new WeakHandler.IHandler() {
        public void handleMsg(Message msg) {
        }
    });
    /**
     * Static, so every tracker instance shares one foreground flag, even though each instance has
     * its own listener and pause task.
     */
    private static boolean resumed;
    private Listener listener;
    /**
     * Runs only if no resume removed it first; clearing the flag here means onBackground fires
     * once per background period.
     */
    private Runnable pauseCheckTask = new Runnable() {
        public void run() {
            if (ForegroundTracker.resumed) {
                ForegroundTracker.resumed = false;
                if (ForegroundTracker.this.listener != null) {
                    ForegroundTracker.this.listener.onBackground();
                }
            }
        }
    };

    public interface Listener {
        void onBackground();

        void onForeground();
    }

    /**
     * Starts in the foreground state when some activity is not paused, so the next resume does not
     * report a spurious onForeground.
     */
    public ForegroundTracker() {
        if (getCurrentActivity() != null) {
            resumed = true;
        }
    }

    /**
     * Returns the activity of the first record in ActivityThread's mActivities map whose paused
     * field is false, or null if none is found or any reflective step throws.
     */
    private static Activity getCurrentActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread", new Class[0]).invoke((Object) null, new Object[0]);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setListener(Listener listener2) {
        this.listener = listener2;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        if (!resumed) {
            resumed = true;
            if (this.listener != null) {
                this.listener.onForeground();
            }
        }
        // Cancels every pending background check, because removeCallbacks drops all posts of this
        // Runnable.
        handler.removeCallbacks(this.pauseCheckTask);
    }

    public void onActivityPaused(Activity activity) {
        if (resumed) {
            // Example: pause at 0 s and the next activity resumes at 0.3 s, so nothing is
            // reported; with no resume until 30 s, onBackground fires.
            handler.postDelayed(this.pauseCheckTask, 30000);
        }
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
