/*
 * Forwards page-start events to every registered WebView hook and combines their URL-override
 * answers, but only while hooking is enabled.
 */
package unnamed

import android.graphics.Bitmap
import android.webkit.WebView

object PageEventDispatcher {

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (WebViewHookRegistry.isHookEnabled()) {
            for (hook in WebViewHookRegistry.webViewHooks) {
                hook.onPageStarted(view, url, favicon)
            }
        }
    }

    fun shouldIntercept(view: WebView, url: String): Boolean {
        if (!WebViewHookRegistry.isHookEnabled()) return false

        var intercept = false
        for (hook in WebViewHookRegistry.webViewHooks) {
            // Once one hook returns true, the short-circuit stops later hooks from being asked;
            // with hooks A returning true and B after it, B is skipped.
            if (intercept || hook.shouldOverrideUrlLoading(view, url)) {
                intercept = true
            }
        }
        return intercept
    }
}
