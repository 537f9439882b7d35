/*
 * Holds a subscriber, a private sticky flag (default true) and an optional lifecycle owner.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner

class Subscriber2(
    val subscriber: Any,
    private var sticky: Boolean = true,
    val lifecycleOwner: LifecycleOwner? = null
)
