/*
 * Reads the survey banner setting, parses it as a JSON object of string values, and returns its
 * survey_banner_url entry. It returns an empty string when the setting or the entry is missing.
 */
package com.mitara.notes.init.settings

import com.bytedance.news.common.settings.SettingsManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object SurveyBannerHelper {
    private val GSON = Gson()

    @JvmStatic
    fun getSurveyBannerUrl(): String {
        val js = SettingsManager.getSettings(NotesRemoteSettings::class.java)
        val settings = js as NotesRemoteSettings
        // surveyBanner returns an empty string when nothing is stored; Gson parses empty input to
        // null, which falls through to the empty-string result.
        val mapStr: Map<String, String>? = GSON.fromJson(
            settings.surveyBanner(),
            object : TypeToken<Map<String, String>>() {}.getType()
        )
        return mapStr?.get("survey_banner_url") ?: ""
    }
}
