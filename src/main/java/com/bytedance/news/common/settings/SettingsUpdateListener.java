/*
 * Receives the cached settings after a successful pull or a patch, on a thread chosen by its
 * registration flag.
 */
package com.bytedance.news.common.settings;

import unnamed.SettingsData;

public interface SettingsUpdateListener {

    void onSettingsUpdated(SettingsData settingsData);
}
