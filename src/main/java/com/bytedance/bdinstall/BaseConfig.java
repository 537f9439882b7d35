/*
 * Immutable holder of an install config's server settings, all set once in the constructor. The
 * preferences it returns are looked up on each call from the install config passed in, not cached.
 */
package com.bytedance.bdinstall;

import android.content.SharedPreferences;

import unnamed.PreferencesHelper;

/**
 * Server side of an install config: which server, whether it is the international or the test
 * (boe) one, and whether payloads are encrypted.
 */
public class BaseConfig {
    private final ServerUrl serverUrl;
    private final boolean i18n;
    private final boolean boe;
    private final boolean encryption;

    public BaseConfig(ServerUrl serverUrl, boolean i18n, boolean boe, boolean encryption) {
        this.serverUrl = serverUrl;
        this.i18n = i18n;
        this.boe = boe;
        this.encryption = encryption;
    }

    /**
     * Returns the server url object given at construction.
     */
    public ServerUrl getConfig() {
        return serverUrl;
    }

    public boolean isBoe() {
        return boe;
    }

    /** The install SDK's preferences of the config's app. */
    public SharedPreferences getPreferences(InstallConfig config) {
        return PreferencesHelper.getPreferences(config.getContext(), config);
    }
}
