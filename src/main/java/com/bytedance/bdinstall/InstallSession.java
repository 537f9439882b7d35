/*
 * Subscribes a process to the install ids that another process publishes through SettingsStore.
 * bind registers a change listener for one app id and turns each JSON value into an InstallResult
 * for the caller. setConfig must be called before bind, because bind reads the context from the
 * config.
 */
package com.bytedance.bdinstall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install ids of one app id as the main process shares them through SettingsStore (key
 * "install_result": {"device_id","install_id","ssid"}); a process that binds a listener hears the
 * ids kept so far and each new set.
 */
final class InstallSession {
    interface Listener {
        void setListener(InstallResult result, String appId);
    }

    private static final String KEY = "install_result";
    private final String appId;
    private InstallConfig config;

    InstallSession(String appId) {
        this.appId = appId;
    }

    void setConfig(InstallConfig config) {
        this.config = config;
    }

    void bind(String appId, final Listener listener) {
        // The appId argument chooses the key watched; the field is used only in the error log.
        SettingsStore.getInstance(config.getContext()).register(appId, KEY, new SettingsStore.ChangeListener() {
            @Override
            public void onChanged(String value, String id) {
                try {
                    JSONObject ids = new JSONObject(value);
                    // A missing key does not fail, because optString supplies a default; only text
                    // that cannot be parsed is logged and dropped.
                    listener.setListener(new InstallResult(ids.optString("device_id"),
                            ids.optString("install_id"), ids.optString("ssid")), id);
                } catch (JSONException e) {
                    Logger2.error("bad install result for " + appId, e);
                }
            }
        });
    }
}
