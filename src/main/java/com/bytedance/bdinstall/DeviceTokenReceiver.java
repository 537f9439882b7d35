/*
 * Tracks the latest device token by registering itself with SettingsStore for this app's
 * device_token key and storing each change in a volatile field.
 */
package com.bytedance.bdinstall;

final class DeviceTokenReceiver extends TokenHandlerBase implements SettingsStore.ChangeListener {
    private volatile String token;

    public DeviceTokenReceiver(InstallConfig installConfig){
        SettingsStore.getInstance(installConfig.getContext()).register(installConfig.getAppId(),
                "device_token",
                this);
    }

    @Override
    public void onTokenChanged(String token, ServerConfig config) {
        this.token = token;
    }

    @Override
    public void onChanged(String value, String key) {
        // A store change carries no server config, so null is passed.
        onTokenChanged(value, (ServerConfig) null);
    }
}
