/*
 * Tracks whether the app is in the foreground by watching activity lifecycle callbacks, and relays
 * each callback to a snapshot of registered callbacks. One handler runs two timers. A resume marks
 * the app alive and cancels a pending background runnable, while each pause schedules that
 * runnable to clear the alive flag after 30 seconds. Separately, when the count of started
 * activities reaches zero, a delayed message is scheduled. If no activity starts within 30
 * seconds, it notifies Observable observers with true.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ActivityLifecycleObserver extends Observable implements
        Application.ActivityLifecycleCallbacks, WeakHandler.IHandler {

    private static final int MONITOR_IN_BACKGROUND = 1;
    /**
     * Delay in milliseconds (30,000) used both for clearing the alive flag and for the background
     * message.
     */
    private static final int BACKGROUND_TIME_OUT = 30 * 1000;
    private static ActivityLifecycleObserver instance;
    /**
     * Whether the app is in foreground; cleared after the background timeout.
     */
    private boolean appAlive;
    /**
     * Static, so the count and the flag below are shared by the class rather than held per
     * instance. Each start increments it and each stop decrements it, so it equals the number of
     * currently started activities.
     */
    private static int startedCount;
    private static boolean inBackground;

    /***
     * The last resumed activity.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Posted on each pause while alive. It only does work if no resume removed it within the
     * timeout, and it clears the flag first, so background is reported once per foreground period.
     */
    private Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            if (appAlive) {
                appAlive = false;
                Logger.d("ActivityLifecycleObserver", "sAppAlive = false");
                if (listener != null)
                    listener.onAppBackground();
            }
        }
    };

    /**
     * Routes MONITOR_IN_BACKGROUND messages back to handleMsg below and carries the background
     * runnable, so removeMessages and removeCallbacks can cancel either timer.
     */
    private WeakHandler handler = new WeakHandler(this);

    private final List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<Application.ActivityLifecycleCallbacks>();

    private ActivityLifecycleObserver() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ActivityLifecycleObserver getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleObserver();
        }
        return instance;
    }

    /**
     * the Application Listener.
     */
    public interface AppStateListener {

        public void onAppForeground();

        public void onAppBackground();
    }

    private AppStateListener listener;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Object[] allCallbacks = snapshotCallbacks();
        if (allCallbacks != null) {
            for (Object callback : allCallbacks) {
                ((Application.ActivityLifecycleCallbacks) callback).onActivityCreated(
                        activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Object[] allCallbacks = snapshotCallbacks();
        if (allCallbacks != null) {
            for (Object callback : allCallbacks) {
                ((Application.ActivityLifecycleCallbacks) callback)
                        .onActivityStarted(activity);
            }
        }
        // Cancels a pending background notice, so a stop followed by a start within 30 seconds,
        // such as switching between two activities, never notifies observers.
        handler.removeMessages(MONITOR_IN_BACKGROUND);
        // inBackground flips back only on the first start after the count reached zero.
        if (startedCount == 0) {
            inBackground = false;
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Weak reference, so the held activity can still be garbage collected after it is
        // destroyed.
        currentActivity = new WeakReference<Activity>(activity);
        // Foreground is reported only on the transition from not alive, so resuming a second
        // activity sends nothing.
        if (!appAlive) {
            appAlive = true;
            Logger.d("ActivityLifecycleObserver", "onResume sAppAlive = true");
            if (listener != null)
                listener.onAppForeground();
        }
        // Cancels the runnable posted by the previous pause. For example, if activity A pauses and
        // activity B resumes a moment later, appAlive stays true.
        handler.removeCallbacks(backgroundRunnable);
        Object[] allCallbacks = snapshotCallbacks();
        if (allCallbacks != null) {
            for (Object callback : allCallbacks) {
                ((Application.ActivityLifecycleCallbacks) callback)
                        .onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (appAlive) {
            handler.postDelayed(backgroundRunnable, BACKGROUND_TIME_OUT);
        }
        Object[] allCallbacks = snapshotCallbacks();
        if (allCallbacks != null) {
            for (Object callback : allCallbacks) {
                ((Application.ActivityLifecycleCallbacks) callback)
                        .onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Object[] allCallbacks = snapshotCallbacks();
        if (allCallbacks != null) {
            for (Object callback : allCallbacks) {
                ((Application.ActivityLifecycleCallbacks) callback)
                        .onActivityStopped(activity);
            }
        }
        startedCount--;
        // The last started activity has stopped: mark the app as in background and check again
        // after 30 seconds.
        if (startedCount == 0) {
            inBackground = true;
            handler.sendEmptyMessageDelayed(MONITOR_IN_BACKGROUND,
                    BACKGROUND_TIME_OUT);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Object[] allCallbacks = snapshotCallbacks();
        if (allCallbacks != null) {
            for (Object callback : allCallbacks) {
                ((Application.ActivityLifecycleCallbacks) callback)
                        .onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Object[] allCallbacks = snapshotCallbacks();
        if (allCallbacks != null) {
            for (Object callback : allCallbacks) {
                ((Application.ActivityLifecycleCallbacks) callback)
                        .onActivityDestroyed(activity);
            }
        }
    }

    public boolean isAppAlive() {
        return appAlive;
    }

    @Override
    public void handleMsg(Message msg) {
        // Acts only if the app is still in background when the delayed message arrives.
        // onActivityStarted also removes the message, so this is a second guard.
        if (msg.what == MONITOR_IN_BACKGROUND) {
            if (inBackground) {
                // setChanged is required because Observable.notifyObservers does nothing unless
                // the changed flag is set. The argument passed is always true here.
                setChanged();
                notifyObservers(inBackground);
            }
        }
    }

    /**
     * Copies the list under its lock so callbacks run outside the lock and may add or remove
     * entries without a ConcurrentModificationException. Returns null when none are registered so
     * callers skip the loop.
     */
    private Object[] snapshotCallbacks() {
        synchronized (callbacks) {
            return callbacks.size() > 0 ? callbacks.toArray() : null;
        }
    }
}
