/*
 * Single-method check that decides whether a named JS event may run on a given URL.
 */
package com.bytedance.sdk.bridge.js.spec

import org.json.JSONObject

/**
 * JS-Bridge 授权权限校验接口
 */
fun interface JsAuthChecker {
    fun checkAuth(
        eventName: String,
        eventParams: JSONObject?,
        currentUrl: String
    ): Boolean

}
