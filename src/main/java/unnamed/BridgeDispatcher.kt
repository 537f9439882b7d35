package unnamed

import com.bytedance.sdk.bridge.js.spec.JsBridgeContext
import java.util.concurrent.LinkedBlockingDeque
import org.json.JSONObject

/**
 * 管理添加到 bridgeSDK 中的 jsb 处理者。
 */
internal object BridgeDispatcher {

    private val registries = LinkedBlockingDeque<HandlerRegistry>()

    private val requestHandlers = LinkedBlockingDeque<RequestHandler>()

    /**
     * 按 [name] 查找已注册的 handler 并分发调用。
     *
     * [name] JS SDK 中的方法名
     *
     * [params] JS SDK 的入参 params
     *
     * [context] JsBridgeContext
     *
     * return 返回 是否调用 handler
     */
    fun dispatchByName(name: String, params: JSONObject?, context: JsBridgeContext): Boolean {
        // Registries are tried in deque order, and the first that accepts the call wins. With no
        // registries the result is false.
        for (registry in registries) {
            if (registry.dispatch(name, params, context)) {
                return true
            }
        }
        return false
    }

    /**
     * 按 [request] 依次交给已注册的处理者，返回是否有处理者处理了该请求。
     */
    fun dispatchRequest(request: BridgeMessage2, jsBridgeContext: JsBridgeContext): Boolean {
        // The same first-match rule applies here: later handlers are skipped once one returns
        // true.
        for (handler in requestHandlers) {
            if (handler.handle(request, jsBridgeContext)) {
                return true
            }
        }
        return false
    }
}
