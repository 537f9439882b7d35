package unnamed;

import com.mitara.notes.lifecycle.LifecycleObserver;

/**
 * Lifecycle observer told when a folder refresh is requested.
 */
public interface FolderRefreshListener extends LifecycleObserver {

    void onRefreshRequested();
}
