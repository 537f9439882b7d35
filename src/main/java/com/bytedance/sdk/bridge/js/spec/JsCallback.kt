/*
 * Receives a result as a numeric code plus message text.
 */
package com.bytedance.sdk.bridge.js.spec

/**
 * JS-Bridge 回调接口
 */
interface JsCallback {
    fun onResult(code: Int, msg: String)
}
