/*
 * Holds the context of one bridge call: the event name, a URL and a weakly held WebViewBridge. It
 * also serves as the ResultCallback3 that sends results back to JavaScript. The WebView, Activity
 * and URL are worked out from that bridge each time they are asked for, and become null once the
 * bridge is garbage-collected.
 */
package com.bytedance.sdk.bridge.js.spec

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import com.bytedance.sdk.bridge.JsBridgeManager as BridgeManager
import com.bytedance.sdk.bridge.js.webview.CustomUserAgent
import com.bytedance.sdk.bridge.js.webview.WeakWebViewBridge
import com.bytedance.sdk.bridge.js.webview.WebViewBridge
import java.lang.ref.WeakReference
import unnamed.ResultCallback3
import unnamed.BridgeResult
import unnamed.JsBridgeDelegate

/**
 * Bridge 处理的上下文
 */
open class JsBridgeContext(
    webView: WebViewBridge,
    private val eventName: String?,
    private val currentUrl: String = "",
) : ResultCallback3 {

    /**
     * Held weakly so that a pending context does not keep the WebView bridge alive.
     */
    private val webViewRef: WeakReference<WebViewBridge> = WeakReference(webView)

    open fun getWebView(): WebView? {
        // Null unless the bridge is a WeakWebViewBridge.
        return (webViewRef.get() as? WeakWebViewBridge)?.getWebView()
    }

    open fun getWebViewHolder(): WebViewBridge? {
        return webViewRef.get()
    }

    open fun getActivity(): Activity? {
        // The bridge's own Activity comes first; the context walks below are only fallbacks.
        val webViewHolderActivity = getWebViewHolder()?.getActivity()
        if (webViewHolderActivity != null) {
            return webViewHolderActivity
        }
        //1.逐级查找注册的WebView的上下文的Activity
        var context: Context? = getWebView()?.getContext()
        // Unwraps ContextWrapper layers; for example, a theme wrapper around an Activity is passed
        // through via baseContext to reach the Activity.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        //2.尝试去获取WebView的父类视图的上下文
        var parent = getWebView()?.parent
        // Climbs the view tree until a parent View's context is directly an Activity; if none is,
        // parent ends as null and the last walk finds nothing.
        while (true) {
            if (parent == null) {
                break
            }
            if ((parent as? View)?.context is Activity) {
                break
            }
            parent = parent.parent
        }
        var parentContext = (parent as? View)?.context
        while (parentContext is ContextWrapper) {
            if (parentContext is Activity) {
                return parentContext
            }
            parentContext = parentContext.baseContext
        }
        return null
    }

    open fun getCurrentUrl(): String? {
        // An empty constructor URL, which is the default, falls back to the bridge's live URL.
        return if (TextUtils.isEmpty(currentUrl)) {
            getWebViewHolder()?.getUrl()
        } else {
            currentUrl
        }
    }

    fun getEventName(): String? = eventName

    /**
     * 获取当前的URL地址
     */
    fun getEffectiveUrl(): String {
        // The custom user agent is only used when the config is async and the bridge implements
        // CustomUserAgent.
        val customUserAgent = if (BridgeManager.config.isAsync()) {
            val webViewHolder = getWebViewHolder()
            if (webViewHolder is CustomUserAgent) {
                webViewHolder.getUserAgent()
            } else {
                null
            }
        } else {
            null
        }
        return if (customUserAgent.isNullOrEmpty()) {
            // When no user agent is used, getCurrentUrl must return non-null here.
            getCurrentUrl()!!
        } else {
            customUserAgent
        }
    }

    /**
     * 回调结果
     */
    override fun onResult(bridgeResult: BridgeResult) {
        val webViewHolder = getWebViewHolder()
        // The result is dropped when the event name is empty or the bridge has been
        // garbage-collected.
        if (!TextUtils.isEmpty(eventName) && webViewHolder != null) {
            val delegate = JsBridgeDelegate
            val output = bridgeResult.toJSONObject()
            delegate.callbackToJavaScript(eventName!!, output, webViewHolder, false)
        }
    }

}
