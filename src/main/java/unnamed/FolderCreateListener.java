package unnamed;

import com.mitara.notes.lifecycle.LifecycleObserver;

/**
 * Lifecycle observer told when a folder creation is requested.
 */
public interface FolderCreateListener extends LifecycleObserver {

    void onCreateRequested();
}
