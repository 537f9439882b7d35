/*
 * Operations of one tracking instance: setup, event submission, user and id queries, adding common
 * request parameters to urls and maps, page-change events, observer and listener registration,
 * timeout and tag. The AppLog facade reaches the default instance through AppLog2.getDelegate,
 * cast to AppLogInstance.
 */
package com.bytedance.applog;

import android.content.Context;

import com.bytedance.bdinstall.HeaderRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * One event-tracking instance (AppLogInstance); AppLog2 forwards its static calls to the default one.
 */
public interface AppLogDelegate {
    /**
     * Takes the same InitConfig that AppLog.init receives and passes on through AppLog2.
     */
    void init(Context context, InitConfig config);

    String getAppId();

    Context getContext();

    void onEvent(String event, JSONObject params);

    void setEnabled(boolean enabled);

    void setUserId(long userId);

    String getUserId();

    /** The device id, install id and ssid as registered. */
    String getDeviceIdKey();

    String getInstallIdKey();

    String getSsidKey();

    /** The url with the common params (ids, aid, channel...) appended. */
    String encryptString(Context context, String url, boolean encryption, HeaderRequest level);

    /** Puts the common params into the map. */
    void encryptMap(Context context, Map<String, String> values, boolean encryption, HeaderRequest level);

    void sendChangeEvent(boolean enterFromBackground, String fromPage);

    void addEventObserver(EventObserver observer);

    void addEventListener(EventListener listener);

    void setTimeout(long timeout);

    void setTag(boolean alias, String tag);
}
