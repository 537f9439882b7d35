/*
 * Keeps the survey_banner remote setting in a key-value storage and reads it back. updateSettings
 * takes the settings data it is given. When that data is null, it may instead load data from
 * SettingsCacheStore, based on the version and update state that SettingsMetaStore holds for this
 * settings class. It then writes survey_banner into storage, applies the change, and records the
 * data's version as the update token. surveyBanner reports each read to ExposureManager and
 * returns whatever updateSettings last stored. It returns an empty string when nothing is stored.
 */
package com.mitara.notes.init.settings

import com.bytedance.news.common.settings.internal.IEnsureWrapper
import com.bytedance.news.common.settings.internal.AppContextHolder
import com.bytedance.news.common.settings.internal.InstanceCreator
import com.bytedance.news.common.settings.internal.SettingsCacheStore
import com.bytedance.news.common.settings.internal.SettingsMetaStore
import com.bytedance.services.apm.api.IEnsure
import com.google.gson.Gson
import unnamed.ExposureManager
import unnamed.SettingsData
import unnamed.KeyValueStorage
import java.util.concurrent.ConcurrentHashMap

/**
 * A null mStorage makes every read return an empty string and makes updateSettings skip its write
 * step.
 */
class `NotesRemoteSettings$$Impl`(private val mStorage: KeyValueStorage?) : NotesRemoteSettings {
    private val mStickySettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mTransientSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mCachedSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mInstanceCreator: InstanceCreator

    private val mExposedManager: ExposureManager?
    private val iEnsure: IEnsure?
    init {
        mInstanceCreator = object : InstanceCreator() {
        }
        val context = AppContextHolder.getContext()
        mExposedManager = ExposureManager.getInstance(context)
        iEnsure = IEnsureWrapper.getInstance()
    }

    /**
     * If recordExposure returns true, the access is reported through ensureNotReachHere with the
     * elapsed time and thread name, and the value is still returned afterwards.
     */
    override fun surveyBanner(): String {
        mExposedManager!!.trackSettingAccess("survey_banner")
        if (ExposureManager.recordExposure("survey_banner")) {
            iEnsure?.ensureNotReachHere(
                "get settings key = survey_banner"
                        + " time = " + ExposureManager.getElapsedTime()
                        + " thread name = " + Thread.currentThread().getName()
            )
        }
        val storage = mStorage
        // An empty string is returned when there is no storage or the key was never written, so
        // callers always get a non-null String.
        return if ((storage != null) && (storage.contains("survey_banner"))) storage.getString(
            "survey_banner"
        ) else ""
    }

    override fun updateSettings(settingsData: SettingsData?) {
        var settingsData = settingsData
        val context = AppContextHolder.getContext()
        val oo = SettingsMetaStore.getInstance(context)
        if (settingsData == null) {
            // A stored version that differs from VERSION means this class has not yet been loaded
            // at that version, so the cached settings are read and the version is stamped.
            if (VERSION != oo!!.getVersion("app_remote_settings_com.mitara.notes.init.settings.NotesRemoteSettings")) {
                settingsData =
                    SettingsCacheStore.getInstance(context).getSettings("")
                try {
                    // With auto-test enabled, the version is stamped only when the cache returned
                    // data, so an empty cache is tried again on the next null update; otherwise it
                    // is stamped unconditionally.
                    if (ExposureManager.isAutoTestEnabled()) {
                        if (settingsData != null) {
                            oo.setVersion(
                                "app_remote_settings_com.mitara.notes.init.settings.NotesRemoteSettings",
                                VERSION
                            )
                        }
                    } else {
                        oo.setVersion(
                            "app_remote_settings_com.mitara.notes.init.settings.NotesRemoteSettings",
                            VERSION
                        )
                    }
                } catch (e: Throwable) {
                    // The version is still stamped on failure if data was already loaded, so the
                    // same cache is not reloaded next time.
                    if (settingsData != null) {
                        oo.setVersion(
                            "app_remote_settings_com.mitara.notes.init.settings.NotesRemoteSettings",
                            VERSION
                        )
                    }
                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                }
            } else if (oo.needsUpdate(
                    "app_remote_settings_com.mitara.notes.init.settings.NotesRemoteSettings",
                    ""
                )
            ) {
                // The meta store reports a pending update for this key, so the cached settings are
                // reloaded even though the version matches.
                settingsData =
                    SettingsCacheStore.getInstance(context).getSettings("")
            } else {
                try {
                    // In auto-test mode the cache is loaded at most once per key, because
                    // setAutoTestLoaded marks it and isAutoTestLoaded blocks later loads.
                    if (settingsData == null && ExposureManager.isAutoTestEnabled() && !oo.isAutoTestLoaded(
                            "app_remote_settings_com.mitara.notes.init.settings.NotesRemoteSettings"
                        )
                    ) {
                        settingsData =
                            SettingsCacheStore.getInstance(context)
                                .getSettings("")
                        oo.setAutoTestLoaded(
                            "app_remote_settings_com.mitara.notes.init.settings.NotesRemoteSettings"
                        )
                    }
                } catch (e: Throwable) {
                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                }
            }
        }
        // Nothing is written, and no update token is recorded, unless both settings data and
        // storage exist.
        if ((settingsData != null) && (mStorage != null)) {
            val storage = mStorage
            val obj = settingsData.getSettingsJson()
            val has: Boolean? =
                obj?.has("survey_banner")
            // A null JSON object gives a null result, which fails this check, so a missing or
            // absent key leaves the previously stored value in place.
            if (has == true) {
                obj?.optString("survey_banner")
                    ?.let {
                        storage.putString(
                            "survey_banner",
                            it
                        )
                    }
            }
            // The token is recorded only after the write is applied, so the meta store's version
            // follows the data actually stored.
            storage.apply()
            oo.setUpdateToken(
                "app_remote_settings_com.mitara.notes.init.settings.NotesRemoteSettings",
                settingsData.getVersion()
            )
        }
    }

    companion object {
        private val GSON: Gson = Gson()
        /**
         * This value is compared with the meta store's stored version, so changing it makes the
         * next null update reload the cached settings.
         */
        private const val VERSION = 2002893745
    }
}
