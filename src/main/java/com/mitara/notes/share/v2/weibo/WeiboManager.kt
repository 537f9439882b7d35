/*
 * Holds the process-wide Weibo SDK handle. init creates the handle once from a context, registers
 * the app, and logs whether the SDK reports success or failure. The two nested objects forward
 * sign-in and app-detection calls to that handle, so init must run before any of them. A second
 * init call returns at once and leaves the handle as it is.
 */
package com.mitara.notes.share.v2.weibo

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.SdkListener
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.mitara.notes.utils.DebugLog

object WeiboManager {
    /**
     * Set to true before registerApp runs, so it records that init ran, not that SDK registration
     * succeeded.
     */
    private var initialized = false
    lateinit var wbapi: IWBAPI

    @JvmStatic
    fun init(context: Context) {
        if (initialized) {
            return
        }
        initialized = true
        // wbapi is lateinit: reading it before init throws UninitializedPropertyAccessException.
        wbapi = WBAPIFactory.createWBAPI(context)
        // The scope argument is one comma-separated list of permission names, passed along with
        // the app key and redirect URL.
        val authInfo = AuthInfo(
            context, "YOUR_WEIBO_APP_KEY",
            "http://redirect.example", "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog,invitation_write"
        )
        wbapi.registerApp(context, authInfo, object : SdkListener {
            override fun onInitSuccess() {
                DebugLog.logDebug("WeiboUtil", "WeiBo sdk init success!!!")
            }

            override fun onInitFailure(e: Exception) {
                DebugLog.logError("WeiboUtil", "WeiBo sdk init fail!!! $e")
            }
        })
    }

    /** Sign-in through the Weibo SDK, as WeiboShareHelper calls it. */
    object WeiboAppChecker {
        @JvmStatic
        fun authorizeClient(activity: Activity, listener: WbAuthListener) = wbapi.authorizeClient(activity, listener)

        @JvmStatic
        fun authorizeCallback(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
            wbapi.authorizeCallback(activity, requestCode, resultCode, data)

        @JvmStatic
        fun isWBAppInstalled(): Boolean = wbapi.isWBAppInstalled()
    }

    object WBAppChecker {
        @JvmStatic
        fun isWBAppInstalled(): Boolean = wbapi.isWBAppInstalled()
    }
}
