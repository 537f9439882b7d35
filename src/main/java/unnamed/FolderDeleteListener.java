package unnamed;

import com.mitara.notes.lifecycle.LifecycleObserver;

/**
 * Lifecycle observer told when a folder deletion is requested.
 */
public interface FolderDeleteListener extends LifecycleObserver {

    void onDeleteRequested();
}
