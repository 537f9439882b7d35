/*
 * Holds one channel app's registration values and converts them to and from a flat JSON object
 * with nine snake_case keys. toJson writes every field, with the url list as a JSON array.
 * Builder.fromJson reads the same keys back, so JSON from toJson rebuilds an app with the same
 * values. Fields are set only inside fromJson, so an app built there never changes afterwards
 * except through its url list.
 */
package com.bytedance.common.wschannel.model;

import com.bytedance.common.wschannel.app.IWsApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A registered channel app, stored as JSON.
 */
public class SsWsApp implements IWsApp {
    private int channelId;
    private int appId;
    private String deviceId;
    private int appVersion;
    private final List<String> urls = new ArrayList<>();
    private String installId;
    private int fpid;
    private String appKey;
    private int platform;

    public int getChannelId() { return channelId; }

    public int getAppId() { return appId; }

    public String getDeviceId() { return deviceId; }

    public int getAppVersion() { return appVersion; }

    /**
     * Returns the internal list itself, so a caller's changes to it show up in later toJson
     * output.
     */
    public List<String> getUrls() { return urls; }

    public String getInstallId() { return installId; }

    public int getFpid() { return fpid; }

    public String getAppKey() { return appKey; }

    public int getPlatform() { return platform; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("channel_id", channelId).put("app_id", appId).put("device_id", deviceId)
                .put("app_version", appVersion).put("urls", new JSONArray(urls)).put("install_id", installId)
                .put("fpid", fpid).put("app_key", appKey).put("platform", platform);
    }

    public static class Builder {
        /** The app stored as JSON; null for null. */
        public SsWsApp fromJson(JSONObject o) {
            if (o == null) {
                return null;
            }
            SsWsApp a = new SsWsApp();
            // Missing int keys read as 0 and missing strings as null; for example, JSON without
            // app_key gives getAppKey() == null. A missing or non-array urls value leaves the list
            // empty.
            a.channelId = o.optInt("channel_id");
            a.appId = o.optInt("app_id");
            a.deviceId = o.optString("device_id", null);
            a.appVersion = o.optInt("app_version");
            JSONArray u = o.optJSONArray("urls");
            for (int i = 0; u != null && i < u.length(); i++) {
                a.urls.add(u.optString(i));
            }
            a.installId = o.optString("install_id", null);
            a.fpid = o.optInt("fpid");
            a.appKey = o.optString("app_key", null);
            a.platform = o.optInt("platform");
            return a;
        }
    }
}
