/*
 * Gives the update SDK the app's identity. The constructor reads the version name and code from
 * PackageManager. Fixed values supply the aid and app name, AppLogHelper supplies the channel and
 * device id, and a string resource supplies the display name. Every A/B-related getter returns
 * null, or 0 for the flag. The version getters all report the same two values read at
 * construction: getManifestVersion and getVersion return the name, and getManifestVersionCode,
 * getUpdateVersionCode and getVersionCode return the code.
 */
package com.mitara.notes.init.update

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.bytedance.services.app.common.context.api.AppCommonContext
import com.draberen.applogdeviceid.AppLogHelper
import com.mitara.notes.NotesApplication
import com.mitara.notes.base.R

class UpdateAppContextImpl : AppCommonContext {
    private val mContext: Context
    /**
     * Stays unset if the package lookup throws NameNotFoundException; reading it through
     * getManifestVersion or getVersion then throws.
     */
    private lateinit var versionName: String
    private var versionCode = 0

    init {
        mContext = NotesApplication.getAppContext()
        try {
            // getContext() works here only because mContext is assigned on the line before.
            val pInfo: PackageInfo = getContext().getPackageManager()
                .getPackageInfo(getContext().getPackageName(), 0)
            versionName = pInfo.versionName!!
            // Remains 0 if the lookup fails, so all three version-code getters then report 0.
            versionCode = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun getAbClient(): Void? {
        return null
    }

    override fun getAbFeature(): Void? {
        return null
    }

    override fun getAbFlag(): Long {
        return 0
    }

    override fun getAbGroup(): Void? {
        return null
    }

    override fun getAbVersion(): Void? {
        return null
    }

    override fun getAid(): Int {
        return 1883
    }

    override fun getAppName(): String {
        return "notes_stone"
    }

    override fun getChannel(): String {
        return AppLogHelper.getChannel()
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun getDeviceId(): String {
        // A null device id is turned into an empty string, so the SDK never receives null.
        val did = AppLogHelper.getDid()
        return did ?: ""
    }

    override fun getFeedbackAppKey(): String {
        return "FEEDBACK_APP_KEY_PLACEHOLDER"
    }

    override fun getManifestVersion(): String {
        return versionName
    }

    override fun getManifestVersionCode(): Int {
        return versionCode
    }

    override fun getSdkAppId(): Void? {
        return null
    }

    override fun getStringAppName(): String {
        return mContext.getString(R.string.new_notes_name)
    }

    /**
     * The tweaked channel is the same value as the plain channel.
     */
    override fun getTweakedChannel(): String {
        return AppLogHelper.getChannel()
    }

    override fun getUpdateVersionCode(): Int {
        return versionCode
    }

    override fun getVersion(): String {
        return versionName
    }

    override fun getVersionCode(): Int {
        return versionCode
    }
}
