/*
 * Lifecycle-bound observer told through onDismiss, with no arguments, that something closed.
 */
package unnamed;

import com.mitara.notes.lifecycle.LifecycleObserver;

public interface DismissListener extends LifecycleObserver {

    void onDismiss();
}
