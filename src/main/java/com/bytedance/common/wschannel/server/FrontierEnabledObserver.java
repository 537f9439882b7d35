/*
 * Tracks whether the push SDK flag stored in WsChannelPrefs is enabled and tells a listener when
 * it flips. The constructor first reads the current value. It then registers a ContentObserver on
 * the shared provider's "frontier_enabled" boolean URI, so changes, including ones written by
 * other processes, arrive on the given handler. Each change re-reads the pref and calls the
 * listener only when the value differs from the cached one.
 */
package com.bytedance.common.wschannel.server;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.wschannel.WsChannelMultiProcessSharedProvider;
import com.bytedance.common.wschannel.WsChannelPrefs;

class FrontierEnabledObserver {
    private final Handler handler;
    private final Context context;
    private final StateListener listener;
    /**
     * Cached flag, false until the first successful read; callers see it through isPushSdkEnabled.
     */
    private boolean pushSdkEnabled;
    private ContentObserver frontierObserver;

    interface StateListener {
        void onStateChanged(boolean enabled);
    }

    FrontierEnabledObserver(Context context, Handler handler, StateListener listener) {
        this.handler = handler;
        this.context = context;
        this.listener = listener;
        // Loaded before the observer is registered, so the first change is compared against the
        // stored value rather than the default false.
        loadPushSdkEnabled();
        frontierObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (Logger.debug()) {
                    Logger.d("WsChannelService", "KEY_FRONTIER_ENABLED");
                }
                checkFrontierChanged();
            }
        };

        registerFrontierObserver();
    }

    /**
     * If reading the prefs throws, the cached value is left as it was.
     */
    private void loadPushSdkEnabled() {
        try {
            boolean enabled = WsChannelPrefs.getInstance(context).isPushSdkEnabled();
            if (Logger.debug()) {
                Logger.d("WsChannelService", "pushSdkEnabled = " + enabled);
            }

            if (enabled != pushSdkEnabled) {
                pushSdkEnabled = enabled;
            }
        } catch (Throwable ignored) {
        }
    }

    private void registerFrontierObserver() {
        try {
            // Descendant URIs also notify; if registration throws, the error is swallowed and no
            // change callbacks will ever arrive.
            context.getContentResolver().registerContentObserver(
                    WsChannelMultiProcessSharedProvider.getContentUri(context, "frontier_enabled", "boolean"),
                    true,
                    frontierObserver);
        } catch (Throwable ignored) {
        }
    }

    private void checkFrontierChanged() {
        try {
            // Example: prev false and the pref now true gives onStateChanged(true); a repeat
            // notification with the same value calls nothing.
            boolean prev = pushSdkEnabled;
            loadPushSdkEnabled();

            boolean now = pushSdkEnabled;
            if (prev != now && listener != null) {
                listener.onStateChanged(now);
            }
        } catch (Exception ignored) {
        }
    }

    boolean isPushSdkEnabled() {
        return pushSdkEnabled;
    }
}
