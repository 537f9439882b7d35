/*
 * Adapts an Android WebView to the WebViewBridge and CustomUserAgent contracts. Every method
 * fetches the view afresh from the weak reference. Once the view is gone, getters return null and
 * actions silently do nothing.
 */
package com.bytedance.sdk.bridge.js.webview

import android.app.Activity
import android.webkit.ValueCallback
import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * Holds the WebView only weakly, so every call becomes a no-op once the view has been collected.
 */
public class WeakWebViewBridge(webview: WebView) : CustomUserAgent, WebViewBridge {

    /**
     * The only link to the view; nothing here holds it strongly, so it can be collected while this
     * object lives.
     */
    private val webViewRef = WeakReference<WebView>(webview)

    override fun getActivity(): Activity? {
        // Null when the view's context is not an Activity, such as an application or wrapped
        // context.
        return webViewRef.get()?.context as? Activity
    }

    override fun getUrl(): String? {
        return webViewRef.get()?.url
    }

    override fun loadUrl(url: String) {
        webViewRef.get()?.loadUrl(url)
    }

    override fun evaluateJavascript(script: String, callback: Any?) {
        if (callback is ValueCallback<*>) {
            // Any other callback type is dropped and the script still runs, with no result
            // delivered.
            webViewRef.get()?.evaluateJavascript(script, callback as? ValueCallback<String>)
        } else {
            webViewRef.get()?.evaluateJavascript(script, null)
        }
    }

    override fun addJavascriptInterface(obj: Any, name: String) {
        webViewRef.get()?.addJavascriptInterface(obj, name)
    }

    /**
     * Returns null once the view has been collected, so callers must check before use.
     */
    fun getWebView(): WebView? {
        return webViewRef.get()
    }

    // Delegates to the WebView when it implements the interface itself
    override fun getUserAgent(): String? {
        return (getWebView() as? CustomUserAgent)?.getUserAgent()
    }

    /**
     * A plain WebView that does not implement CustomUserAgent ignores the value.
     */
    override fun setUserAgent(value: String) {
        (getWebView() as? CustomUserAgent)?.setUserAgent(value)
    }
}
