/*
 * The minimal set of page operations the bridge needs from a web view host: reading its URL and
 * activity, running scripts, exposing objects and loading URLs.
 */
package com.bytedance.sdk.bridge.js.webview

import android.app.Activity

public interface WebViewBridge {

    public fun getUrl(): String?

    public fun getActivity(): Activity?

    public fun evaluateJavascript(js: String, resultCallback: Any?)

    /**
     * Exposes obj to page scripts under interfaceName.
     */
    public fun addJavascriptInterface(obj: Any, interfaceName: String)

    public fun loadUrl(url: String)

}
