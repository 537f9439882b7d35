/*
 * Attaches a native object to a WebView so page scripts can call registered native methods, and
 * returns results by evaluating script in the page. Each call arrives in JsInterface, is reposted
 * to the main thread, parsed, and offered to the dispatcher before the module registry, whose
 * methods must also pass a URL check and a privilege check. Replies go out through
 * callbackToJavaScript, again via the main thread.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.bridge.BridgeModuleRegistry
import com.bytedance.sdk.bridge.JsBridgeManager
import com.bytedance.sdk.bridge.api.BridgeService
import com.bytedance.sdk.bridge.js.spec.JsBridgeContext
import com.bytedance.sdk.bridge.js.webview.WebViewBridge
import com.bytedance.sdk.bridge.js.webview.WeakWebViewBridge
import org.json.JSONObject
import com.bytedance.sdk.bridge.js.JsBridgeManager as JsManager

/**
 * Joins a WebView to the bridge. The page calls `window.JS2NativeBridge._invokeMethod(json)` with
 * {"func", "params", "__msg_type": "call", "__callback_id"}; the answer comes back through
 * `window.Native2JSBridge._handleMessageFromApp({"__msg_type": "callback", "__callback_id",
 * "__params": {"code", "msg", "data"}})`.
 */
object JsBridgeDelegate {
    const val INTERFACE_NAME = "JS2NativeBridge"

    /**
     * Shared by every bridge; both incoming calls and outgoing scripts are posted here so all
     * WebView work runs on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    fun getWebViewBridge(webView: WebView): Any = WeakWebViewBridge(webView)

    fun addWebViewBridge(bridge: WebViewBridge, owner: LifecycleOwner?) {
        // Initialises the bridge SDK when its service exists; without the service, registration
        // still goes ahead.
        ServiceManager.getService(BridgeService::class.java)?.initBridgeSDK()
        bridge.addJavascriptInterface(JsInterface(bridge), INTERFACE_NAME)
        // The interface is removed only when an owner is given, at ON_DESTROY, and only if the
        // bridge is a WeakWebViewBridge whose WebView is still reachable.
        owner?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                (bridge as? WeakWebViewBridge)?.getWebView()?.removeJavascriptInterface(INTERFACE_NAME)
            }
        })
    }

    /** Handles one call from the page, on the main thread. */
    fun invoke(bridge: WebViewBridge, message: String) {
        // Malformed JSON is dropped here with no reply sent to the page.
        val json = try {
            JSONObject(message)
        } catch (e: Exception) {
            return
        }
        val request = BridgeMessage2(json, json.optString("func"))
        val context = JsBridgeContext(bridge, request.callbackId, request.currentUrl)
        // The dispatcher is tried first, by whole request and then by name; true means handled,
        // and only when both return false does the module registry see the call.
        if (BridgeDispatcher.dispatchRequest(request, context) ||
            BridgeDispatcher.dispatchByName(request.bridgeName, request.params, context)) {
            return
        }
        val subscription = BridgeModuleRegistry.getSubscription(request.bridgeName)
        if (subscription == null) {
            // Unknown method names get a NOT_FOUND answer instead of silence.
            context.onResult(BridgeModuleRegistry.failure(BridgeResult.BridgeResultCode.NOT_FOUND, request.bridgeName))
            return
        }
        // With no message callback installed the URL check passes; a missing current URL is
        // checked as an empty string.
        val allowed = JsManager.messageCallback?.check(context.getCurrentUrl() ?: "", subscription.methodInfo) ?: true
        // Both checks must pass; if either fails the page gets NO_PRIVILEGE and the module method
        // is not called.
        if (!allowed || !JsBridgeManager.isMethodAllowed(context, subscription.methodInfo)) {
            context.onResult(BridgeModuleRegistry.failure(BridgeResult.BridgeResultCode.NO_PRIVILEGE, request.bridgeName))
            return
        }
        BridgeModuleRegistry.call(subscription, request.params, context)
    }

    fun callbackToJavaScript(callbackId: String, output: JSONObject, bridge: WebViewBridge, needCallback: Boolean) {
        val message = JSONObject().put("__msg_type", "callback").put("__callback_id", callbackId).put("__params", output)
        // Example: callback id 7 and output {"code":1} end the script with
        // _handleMessageFromApp({"__msg_type":"callback","__callback_id":"7","__params":{"code":1}});
        // the && makes the script do nothing on pages without Native2JSBridge.
        val script = "javascript:window.Native2JSBridge && window.Native2JSBridge._handleMessageFromApp($message)"
        // Posting lets callers on any thread reply, while evaluateJavascript runs on the main
        // thread; its result is ignored.
        mainHandler.post { bridge.evaluateJavascript(script, null) }
    }

    class JsInterface(private val bridge: WebViewBridge) {
        @JavascriptInterface
        fun _invokeMethod(message: String) {
            // This runs on the WebView's JavaScript thread, so the work is posted to the main
            // thread and the page's call returns before it is handled.
            mainHandler.post { invoke(bridge, message) }
        }
    }
}
