/*
 * Declares the remote settings read under the app_remote_settings key, which expose one survey
 * banner string.
 */
package com.mitara.notes.init.settings

import com.bytedance.news.common.settings.api.annotation.ISettings

@com.bytedance.news.common.settings.api.annotation.SettingsKey(key = "app_remote_settings")
interface NotesRemoteSettings : ISettings {
    fun surveyBanner(): String
}
