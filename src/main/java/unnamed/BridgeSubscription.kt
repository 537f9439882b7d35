package unnamed

import androidx.lifecycle.O0000O0o
import com.bytedance.sdk.bridge.O0000OOo

/**
 * Sticky defaults to true and no lifecycle owner is bound unless one is passed.
 */
class BridgeSubscription(
    val subscriber: Any,
    val methodInfo: O0000OOo,
    var sticky: Boolean = true,
    val lifecycleOwner: O0000O0o? = null
)
