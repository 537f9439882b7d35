/*
 * Static entry point holding one default InstallManager, created at class load, and a shared
 * ActivityCallbacks object. Listener registration and tracker lookup go to that default instance,
 * while named or extra instances come from DefaultAppLogInstance.
 */
package com.bytedance.bdinstall;

import android.app.Application;

import unnamed.ActivityCallbacks;
import unnamed.RetryPolicy;

public final class InstallFacade {
    private static final ActivityCallbacks activityCallbacks;

    private static InstallManager instance;

    static {
        activityCallbacks = new ActivityCallbacks();
        instance = new DefaultAppLogInstance();
    }

    public static InstallManager getInstance() {
        return instance;
    }

    public static boolean isCurrentInstance(InstallManager install) {
        return install == instance;
    }

    public static InstallManager getInstanceByName(String name) {
        return DefaultAppLogInstance.findByName(name);
    }

    /**
     * Each call returns a new instance; the default returned by getInstance stays the same.
     */
    public static InstallManager createInstance() {
        return new DefaultAppLogInstance();
    }

    public static ActivityCallbacks getActivityCallbacks() {
        return activityCallbacks;
    }

    public static void registerListener(ResultListener listener) {
        getInstance().setListener(listener);
    }

    public static RetryPolicy getEventSender() {
        return getInstance().getTracker();
    }

    /**
     * Must be called with the application before the shared callbacks receive activity lifecycle
     * events.
     */
    static void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }
}
