/*
 * WebView hook that removes any stored authorization for a URL as soon as a page starts loading
 * it, so grants must be obtained again after each load starts.
 */
package com.bytedance.sdk.bridge.js.auth

import android.graphics.Bitmap
import android.text.TextUtils
import android.webkit.WebView
import unnamed.WebViewHook

/**
 * 页面开始加载时撤销该URL的授权
 */
object AuthWebViewClient : WebViewHook {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Leaves URL handling to the hook's default.
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
        super.onPageStarted(webView, url, bitmap)
        // Null or empty URLs are skipped, so the !! below cannot throw.
        if (!TextUtils.isEmpty(url)) {
            // 页面开始加载时，撤销授权
            JsAuthManager.revokeAuth(url!!)
        }
    }
}
