/*
 * Maps names to handlers and dispatches a call by posting the handler's work to the main handler,
 * so true means the call was accepted, not that it already ran.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.sdk.bridge.js.spec.JsBridgeContext
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * 按名称把调用分发给已注册的 handler，handler 通过 post 异步执行。
 * - 支持继承后覆写 dispatch。
 */
open class HandlerRegistry {
    private val handlers = ConcurrentHashMap<String, BridgeHandler>()


    open fun dispatch(name: String, params: JSONObject?, context: JsBridgeContext): Boolean {
        if (!TextUtils.isEmpty(name)&&handlers.get(name) != null) {
            JsBridgeDelegate.mainHandler.post(object : Runnable {
                override fun run() {
                    // The handler is looked up again when the posted task runs; a null result at
                    // that point is skipped silently.
                    handlers.get(name)?.handle(params, context)
                }
            })
            return true
        }
        return false
    }
}
