/*
 * Describes one app registered on the channel through read-only getters plus a JSON form, whose
 * building may throw JSONException.
 */
package com.bytedance.common.wschannel.app;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One app registered on the websocket (frontier) channel.
 */
public interface IWsApp {
    int getChannelId();

    int getAppId();

    String getDeviceId();

    int getAppVersion();

    List<String> getUrls();

    String getInstallId();

    int getFpid();

    String getAppKey();

    int getPlatform();

    JSONObject toJson() throws JSONException;
}
