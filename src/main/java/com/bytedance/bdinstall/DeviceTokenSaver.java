/*
 * Persists a new device token. It keeps the given server config, writes the token to that config's
 * preferences when both the config and the preferences exist, then publishes the token to
 * SettingsStore under device_token, where DeviceTokenReceiver picks it up.
 */
package com.bytedance.bdinstall;

import android.content.Context;
import android.content.SharedPreferences;

final class DeviceTokenSaver extends TokenHandlerBase {
    private final Context context;
    private volatile ServerConfig config;
    private volatile InstallConfig installConfig;

    public DeviceTokenSaver(InstallConfig installConfig, ServerConfig config){
        this.installConfig = installConfig;
        context = installConfig.getContext();
        this.config = config;
    }

    @Override
    public void onTokenChanged(String token, ServerConfig config) {
        this.config = config;
        if (config != null) {
            SharedPreferences sp = config.getPreferences(installConfig);
            if (sp != null) {
                sp.edit().putString("device_token", token).apply();
            }
        }
        // Runs even when config is null, so SettingsStore receives every token.
        SettingsStore.getInstance(context).put(installConfig.getAppId(), "device_token", token);
    }
}
