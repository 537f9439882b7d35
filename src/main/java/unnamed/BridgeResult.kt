/*
 * Builds the {"code","msg","data"} object that answers a bridge call; withData and success preset
 * SUCCESS, while create leaves the default ERROR (0).
 */
package unnamed

import org.json.JSONObject

/**
 * Result of a bridge call as the page receives it: {"code", "msg", "data"}.
 */
class BridgeResult {
    var code: Int = BridgeResultCode.ERROR.value
    var message: String? = null
    var data: JSONObject? = null

    enum class BridgeResultCode(val value: Int) {
        SUCCESS(1),
        ERROR(0),
        NO_PRIVILEGE(-1),
        NOT_FOUND(-2),
        PARAMS_ERROR(-3)
    }

    /**
     * Nulls never reach the page: success(null) serializes as {"code":1,"msg":"","data":{}}.
     */
    fun toJSONObject(): JSONObject =
        JSONObject().put("code", code).put("msg", message ?: "").put("data", data ?: JSONObject())

    companion object {
        fun create(): BridgeResult = BridgeResult()

        fun success(data: JSONObject?): BridgeResult = withData(data, null)

        fun withData(data: JSONObject?, message: String?): BridgeResult = BridgeResult().also {
            it.code = BridgeResultCode.SUCCESS.value
            it.data = data
            it.message = message
        }

        // failure stores any int as code, so it need not be one of the enum's values.
        fun failure(code: Int, message: String?): BridgeResult = BridgeResult().also {
            it.code = code
            it.message = message
        }
    }
}
