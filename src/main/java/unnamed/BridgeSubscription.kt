/*
 * Pairs a subscriber with its bridge method, a sticky flag (default true) and an optional
 * lifecycle owner.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.bridge.BridgeMethod

class BridgeSubscription(
    val subscriber: Any,
    val methodInfo: BridgeMethod,
    var sticky: Boolean = true,
    val lifecycleOwner: LifecycleOwner? = null
)
