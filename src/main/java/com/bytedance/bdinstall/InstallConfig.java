/*
 * Immutable snapshot of install settings, copied field by field from the builder at construction,
 * so later builder changes do not reach it. It exposes the context, the app identity, the
 * transport, the event sink and the header data a register request needs.
 */
package com.bytedance.bdinstall;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The install SDK's settings as InstallOptionsBuilder.build() froze them.
 */
public class InstallConfig {
    private final Context context;
    /**
     * Stored as an int but always read as text; getAppId and getId return the same string, which
     * keys SettingsStore entries and the instance registry.
     */
    private final int appId;
    private final String appName;
    private final TelephonyManager telephonyManager;
    private final JsonCallback2 eventDepend;
    private final org.json.JSONObject customHeader;
    private final NetworkClient networkClient;

    InstallConfig(InstallOptionsBuilder b) {
        context = b.appContext;
        appId = b.appId;
        appName = b.appName;
        telephonyManager = b.telephonyManager;
        eventDepend = b.eventDepend;
        customHeader = b.customHeader;
        networkClient = b.networkClient;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return String.valueOf(appId);
    }

    /** The key the config's services are registered under: its app id. */
    public String getId() {
        return getAppId();
    }

    public String getAppName() {
        return appName;
    }

    /** Whether the config keeps its values in the default preferences file (no app name to tell it apart). */
    public boolean isDefaultPrefs() {
        // A null app name and an empty one both count as default.
        return appName == null || appName.isEmpty();
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /** The transport the app gave for the SDK's requests; null leaves them to NetworkClient.post. */
    public NetworkClient getNetworkClient() {
        return networkClient;
    }

    /** Where the SDK's own events (label, params) go. */
    public JsonCallback2 getEventDepend() {
        return eventDepend;
    }

    /** Extra HTTP headers of the register request: the custom header's string values. */
    public java.util.Map<String, String> getCustomHeaders() {
        // Returns a new map on each call, so callers may change it; a null custom header gives an
        // empty map.
        java.util.Map<String, String> headers = new java.util.HashMap<>();
        if (customHeader != null) {
            for (java.util.Iterator<String> it = customHeader.keys(); it.hasNext(); ) {
                String key = it.next();
                // optString turns non-string values, such as numbers, into their text form instead
                // of skipping them.
                headers.put(key, customHeader.optString(key));
            }
        }
        return headers;
    }

    /** Cookies the register request carries; the install SDK sets none of its own. */
    public String getCookies() {
        return null;
    }
}
