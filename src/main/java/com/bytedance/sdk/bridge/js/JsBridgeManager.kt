/*
 * Holds shared state for WebView JS bridges: the message auth callback, the auth checker and the
 * request handler. delegateJavaScriptInterface gets a WebView's bridge from JsBridgeDelegate and
 * registers it with an optional lifecycle owner. If that step throws, the error is printed and
 * reported to BridgeService, not rethrown.
 */
package com.bytedance.sdk.bridge.js

import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import com.bytedance.news.common.service.manager.ServiceManager2
import com.bytedance.sdk.bridge.AuthCheckable
import com.bytedance.sdk.bridge.api.BridgeService
import com.bytedance.sdk.bridge.js.spec.JsAuthChecker
import com.bytedance.sdk.bridge.js.spec.JsBridgeHandler
import com.bytedance.sdk.bridge.js.webview.WebViewBridge
import unnamed.JsBridgeDelegate

/**
 * JS-Bridge管理类
 */
object JsBridgeManager {

    @JvmOverloads
    fun delegateJavaScriptInterface(webView: WebView, owner: LifecycleOwner? = null) {
        try {
            // The cast throws if the returned bridge is not a WebViewBridge, and the catch below
            // handles that.
            val webViewBridge = JsBridgeDelegate.getWebViewBridge(webView) as WebViewBridge
            JsBridgeDelegate.addWebViewBridge(webViewBridge, owner)
        } catch (e: Exception) {
            e.printStackTrace()
            val errorInfo = Log.getStackTraceString(e)
            // When bridgeService is null, the error is only printed.
            bridgeService?.reportErrorInfo("JsBridgeManager", "delegateJavaScriptInterface = $errorInfo")
        }
    }

    /**
     * 用于增加Message的授权校验处理
     */
    var messageCallback: AuthCheckable<String>? = null

    /**
     * 用于校验授权信息
     */
    var authChecker: JsAuthChecker? = null
        /**
         * Other code can read this value, but only this object can set it.
         */
        private set

    /**
     * 用于处理Bridge请求
     */
    var bridgeHandler: JsBridgeHandler? = null
        private set

    /**
     * Unlike the lazy lookup in BridgeLogger, this one runs when the object initializes and is not
     * wrapped in a try.
     */
    private val bridgeService: BridgeService? = ServiceManager2.get(BridgeService::class.java)

}
