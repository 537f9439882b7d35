package com.bytedance.bdinstall;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The install SDK's settings as InstallOptionsBuilder.build() froze them.
 */
public class InstallConfig {
    private final Context context;
    private final int appId;
    private final TelephonyManager telephonyManager;
    private final JsonCallback2 eventDepend;

    InstallConfig(InstallOptionsBuilder b) {
        context = b.appContext;
        appId = b.appId;
        telephonyManager = b.telephonyManager;
        eventDepend = b.eventDepend;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return String.valueOf(appId);
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /** Where the SDK's own events (label, params) go. */
    public JsonCallback2 getEventDepend() {
        return eventDepend;
    }
}
