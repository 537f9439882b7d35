package com.bytedance.services.app.common.context.api;

import android.content.Context;

import com.bytedance.news.common.service.manager.IService;

/**
 * Stand-in for the vendor SDK's app context service (no public artifact): the app data the update,
 * settings and survey SDKs read.
 */
public interface AppCommonContext extends IService {
    Void getAbClient();

    Void getAbFeature();

    long getAbFlag();

    Void getAbGroup();

    Void getAbVersion();

    int getAid();

    String getAppName();

    String getChannel();

    Context getContext();

    String getDeviceId();

    String getFeedbackAppKey();

    String getManifestVersion();

    int getManifestVersionCode();

    Void getSdkAppId();

    String getStringAppName();

    String getTweakedChannel();

    int getUpdateVersionCode();

    String getVersion();

    int getVersionCode();
}
