package com.ss.android;

import android.content.Context;

import com.bytedance.sdk.account.ApiClient;

import unnamed.PlatformAuth;
import unnamed.Probe;
import unnamed.SessionCallback;

/**
 * AccountSDK config
 */
public interface AppConfig {
    /**
     * Get context
     *
     */
    Context getContext();

    /**
     * <p>Get app name</p>
     *
     */
    String getAppName();

    /**
     * System settings
     *
     */
    PlatformAuth getSettings();

    /**
     * Is login via account SDK enabled
     *
     */
    boolean isLoginEnabled();

    /**
     * Get account SDK API client
     *
     */
    ApiClient getAccountClient();

    /**
     * Get monitor that's used to update session id and report events
     *
     */
    SessionCallback getMonitor();

    /**
     * Get event sender
     *
     */
    Probe getEventSender();

    /**
     * Get debug mode
     *
     */
    boolean isDebug();

    /**
     * Get offline mode
     *
     */
    boolean isOfflineMode();
}
