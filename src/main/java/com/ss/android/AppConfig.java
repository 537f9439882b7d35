package com.ss.android;

import android.content.Context;

import com.bytedance.sdk.account.ApiClient;

import unnamed.PlatformAuth;
import unnamed.SessionCallback;
import unnamed.StorageHandler;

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
     * <p>Get passport host</p>
     *
     */
    String getHost();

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
     * Get app storage
     *
     */
    StorageHandler getStorage();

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
