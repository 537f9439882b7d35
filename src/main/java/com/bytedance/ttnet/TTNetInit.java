/*
 * Holds the single ITTNetDepend and wires up request hooks, native client availability and the
 * process cookie store. setTTNetDepend must run first, since tryInitTTNet and getTTNetDepend throw
 * without it. notifyColdStartFinish instead skips silently when no depend is set. All state is
 * static and shared across the process.
 */
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.HeaderRuleMatcher;

/**
 * Sets up the network stack: the app's depend object, the common-parameter and monitor hooks, the
 * cookie store shared by all requests, and whether the native (Cronet) client may be used.
 */
public final class TTNetInit {
    /**
     * Volatile, so a depend set on one thread is seen by readers on other threads.
     */
    private static volatile ITTNetDepend sDepend;
    /**
     * Flips once from false to true, so the cold-start notice fires at most once.
     */
    private static final AtomicBoolean sColdStartFinished = new AtomicBoolean();

    private TTNetInit() {
    }

    public static void setTTNetDepend(ITTNetDepend depend) {
        sDepend = depend;
    }

    public static ITTNetDepend getTTNetDepend() {
        if (sDepend == null) throw new IllegalStateException("TTNetInit.setTTNetDepend was not called");
        return sDepend;
    }

    /**
     * Must follow {@link #setTTNetDepend}. Installs the hooks and, when the app has none, an
     * in-memory cookie store that accepts every cookie the servers set.
     */
    public static synchronized void tryInitTTNet(Context context, Application application,
                                                 HeaderRuleMatcher.ApiHook<?> apiHook,
                                                 HeaderRuleMatcher.MonitorHook<?> monitorHook,
                                                 CronetProvider.Availability cronetAvailability,
                                                 boolean mainProcess) {
        if (context == null) throw new IllegalArgumentException("context == null");
        // Called only for its check: it throws IllegalStateException before any hook is installed
        // when no depend was set.
        getTTNetDepend();
        HeaderRuleMatcher.setApiHook(apiHook);
        HeaderRuleMatcher.setMonitorHook(monitorHook);
        CronetProvider.setAvailability(cronetAvailability);
        // An existing default handler is kept, so a cookie store the app already installed wins.
        // Passing null as the store makes CookieManager use its in-memory store.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
        // Runs last, after the hooks, availability and cookie store are in place.
        if (apiHook != null) apiHook.onTryInit();
    }

    /** Tells the depend object once that the app's cold start is over. */
    public static void notifyColdStartFinish() {
        // Read once into a local, so the null check and the call see the same object.
        ITTNetDepend depend = sDepend;
        // If the depend is still null, the flag stays false, so a later call after setTTNetDepend
        // can still deliver the notice.
        if (depend != null && sColdStartFinished.compareAndSet(false, true)) {
            depend.onColdStartFinish();
        }
    }
}
