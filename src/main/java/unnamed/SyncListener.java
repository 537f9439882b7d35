package unnamed;

import com.mitara.notes.lifecycle.LifecycleObserver;

/**
 * Lifecycle observer told when a sync is started.
 */
public interface SyncListener extends LifecycleObserver {

    void onSync();
}
