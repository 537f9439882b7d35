/*
 * Supplies a SettingsConfig on demand; SettingsManager falls back to it during initialization.
 */
package com.bytedance.news.common.settings;

public interface ConfigSupplier {

    SettingsConfig getConfig();
}
