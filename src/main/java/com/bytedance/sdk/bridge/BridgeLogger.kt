/*
 * Sends bridge diagnostics to two places: the three log methods write to Logcat under the tag
 * "bridge" only when JsBridgeManager.config has debug on, and reportError forwards errors to a
 * BridgeService.
 */
package com.bytedance.sdk.bridge

import android.util.Log
import com.bytedance.news.common.service.manager.ServiceManager2
import com.bytedance.sdk.bridge.api.BridgeService

internal object BridgeLogger {

    /**
     * The service is looked up on first use; if the lookup throws, the value is null and later
     * reports are skipped without notice.
     */
    private val bridgeService: BridgeService? by lazy {
        try {
            ServiceManager2.get(BridgeService::class.java)
        } catch (e: Throwable) {
            null
        }
    }

    fun logDebug(className: String, message: String) {
        // A null config counts as debug off, so nothing is logged.
        if (JsBridgeManager.config?.debug == true) {
            Log.d("bridge", "$className - $message")
        }
    }

    fun logWarn(className: String, message: String) {
        if (JsBridgeManager.config?.debug == true) {
            Log.w("bridge", "$className - $message")
        }
    }

    fun logError(className: String, message: String) {
        if (JsBridgeManager.config?.debug == true) {
            Log.e("bridge", "$className - $message")
        }
    }

    fun reportError(name: String?, message: String?) {
        try {
            val service = bridgeService
            // A null name still makes the key "BridgeReport_null", and a null message is sent as
            // an empty string.
            service?.reportErrorInfo("BridgeReport_$name", message ?: "")
        } catch (e: Throwable) {
            //不处理异常情况
        }
    }


}
