/*
 * Process-wide enable flag, false by default, plus a list of WebViewHook instances that only this
 * object can reassign.
 */
package unnamed

object WebViewHookRegistry {

    private var hookEnabled: Boolean = false

    fun setHookEnabled(value: Boolean) {
        hookEnabled = value
    }

    fun isHookEnabled(): Boolean {
        return hookEnabled
    }

    var webViewHooks: MutableList<WebViewHook> = mutableListOf()
        private set
}
