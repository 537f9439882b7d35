/*
 * Callbacks and settings the network stack pulls from the host app: context and app id, config
 * servers and domains, a small key-value provider store, cookie-sharing settings, monitoring and
 * event hooks, and a cold-start notice. TTNetInit keeps the single instance and calls
 * onColdStartFinish at most once.
 */
package com.bytedance.ttnet;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the host app supplies to the network stack at init (see {@link TTNetInit#setTTNetDepend}).
 */
public interface ITTNetDepend {
    Context getContext();

    int getAppId();

    boolean isPrivateApiAccessEnabled();

    String[] getConfigServers();

    String getHostSuffix();

    Map<String, String> getTTNetServiceDomainMap();

    int getProviderInt(Context context, String name, int defValue);

    String getProviderString(Context context, String name, String defValue);

    void saveMapToProvider(Context context, Map<String, ?> map);

    void monitorLogSend(String type, JSONObject json);

    boolean isCronetPluginInstalled();

    String getShareCookieMainDomain();

    void onShareCookieConfigUpdated(String domain);

    ArrayList<String> getCookieFlushPathList();

    void onColdStartFinish();

    void mobOnEvent(Context context, String eventTag, String eventName, JSONObject param);
}
