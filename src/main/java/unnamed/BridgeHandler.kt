/*
 * Contract for a handler receiving a bridge call's params and context.
 */
package unnamed

import com.bytedance.sdk.bridge.js.spec.JsBridgeContext
import org.json.JSONObject

internal interface BridgeHandler {
    fun handle(params: JSONObject?, context: JsBridgeContext)
}
