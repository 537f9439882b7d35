/*
 * Revokes a URL's authorization by removing its entry from the JsAuthStore cache.
 */
package com.bytedance.sdk.bridge.js.auth

object JsAuthManager {

    /**
     * 配置
     */
    private var cache = JsAuthConfig()

    /**
     * 撤销指定URL的授权
     */
    fun revokeAuth(url: String) {
        JsAuthStore.cache.remove(url) // 撤销该URL的授权
    }
}
