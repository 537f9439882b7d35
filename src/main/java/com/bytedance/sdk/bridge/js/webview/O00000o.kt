package com.bytedance.sdk.bridge.js.webview

import android.app.Activity
import android.webkit.ValueCallback
import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * Holds the WebView only weakly, so every call becomes a no-op once the view has been collected.
 */
public class O00000o(webview: WebView) : CustomUserAgent, WebViewBridge {

    private val O000000o = WeakReference<WebView>(webview)

    override fun getActivity(): Activity? {
        // Null when the view's context is not an Activity, such as an application or wrapped
        // context.
        return O000000o.get()?.context as? Activity
    }

    override fun getUrl(): String? {
        return O000000o.get()?.url
    }

    override fun loadUrl(url: String) {
        O000000o.get()?.loadUrl(url)
    }

    override fun evaluateJavascript(script: String, callback: Any?) {
        if (callback is ValueCallback<*>) {
            // Any other callback type is dropped and the script still runs, with no result
            // delivered.
            O000000o.get()?.evaluateJavascript(script, callback as? ValueCallback<String>)
        } else {
            O000000o.get()?.evaluateJavascript(script, null)
        }
    }

    override fun addJavascriptInterface(obj: Any, name: String) {
        O000000o.get()?.addJavascriptInterface(obj, name)
    }

    fun O00000o(): WebView? {
        return O000000o.get()
    }

    // Delegates to the WebView when it implements the interface itself
    override fun getUserAgent(): String? {
        return (O00000o() as? CustomUserAgent)?.getUserAgent()
    }

    override fun setUserAgent(value: String) {
        (O00000o() as? CustomUserAgent)?.setUserAgent(value)
    }
}
