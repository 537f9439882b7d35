package com.bytedance.sdk.bridge.js.spec

import android.webkit.WebView
import org.json.JSONObject
import unnamed.BridgeResult

/**
 * JS-Bridge的处理接口
 */
interface JsBridgeHandler {

    /**
     * 是否有效
     */
    fun isEnabled(): Boolean

    /**
     * 该WebView是否可用
     */
    fun isAllowedFor(
        webView: WebView
    ): Boolean

    /**
     * 处理JS请求
     */
    fun handle(
        eventName: String,
        eventParams: JSONObject?,
        eventContext: JsBridgeContext
    ): BridgeResult

    /**
     * 分发处理
     */
    fun dispatch(
        eventName: String?,
        eventParams: JSONObject?,
        eventContext: JsBridgeContext?
    )
}
