/*
 * Callback interface; SettingsWriter calls updateSettings(null) once at creation, then again with
 * each SettingsData it writes.
 */
package com.bytedance.news.common.settings.api.annotation;

import unnamed.SettingsData;

/**
 * A remote settings interface; its generated implementation stores the keys it declares when new
 * settings arrive (null: load what the cache holds).
 */
public interface ISettings {
    void updateSettings(SettingsData settingsData);
}
