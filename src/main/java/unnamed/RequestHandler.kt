/*
 * Lets a handler claim a whole bridge message, given the bridge context it came through.
 */
package unnamed

import com.bytedance.sdk.bridge.js.spec.JsBridgeContext

/**
 * Takes a whole bridge request; returns true when it handled it.
 */
internal interface RequestHandler {
    fun handle(request: BridgeMessage2, context: JsBridgeContext): Boolean
}
