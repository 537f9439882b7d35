/*
 * AppLog calls onIdLoaded on its worker thread after reading stored ids, and onRemoteIdGet on the
 * main thread with old and new values after registration.
 */
package com.bytedance.applog;

import org.json.JSONObject;

/**
 * Hears about the ids: loaded from storage, handed out by the register server, and remote config.
 */
public interface IDataObserver {
    void onIdLoaded(String deviceId, String installId, String ssid);

    void onRemoteIdGet(boolean changed, String oldDeviceId, String newDeviceId, String oldInstallId,
            String newInstallId, String oldSsid, String newSsid);

    void onRemoteConfigGet(boolean changed, JSONObject config);
}
