/*
 * Parses a JSBridge call message into read-only fields, using defaults such as 0 or an empty
 * string when keys are absent.
 */
package unnamed

import org.json.JSONObject

/*
 * 表示一条 JSBridge 调用请求。
 */
class BridgeMessage2(msg: JSONObject, internal val bridgeName: String) {
    private val version: Int
    private val msgType: String
    internal val callbackId: String
    internal val params: JSONObject?
    internal val currentUrl: String

    init {
        version = msg.optInt("JSSDK", 0)
        msgType = msg.optString("__msg_type")

        // A missing callback id becomes an empty string, never null.
        callbackId = msg.optString("__callback_id", "")

        params = msg.optJSONObject("params")

        currentUrl = msg.optString("currentUrl", "")
    }
}
