/*
 * WebView callback hook whose defaults do nothing: onPageStarted ignores its arguments and
 * shouldOverrideUrlLoading returns false.
 */
package unnamed

import android.graphics.Bitmap
import android.webkit.WebView

interface WebViewHook {
    fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
    }

    fun shouldOverrideUrlLoading(
        view: WebView,
        url: String
    ): Boolean {
        return false
    }
}
