/*
 * Collects event Bundles and hands them to a listener in groups. add appends a bundle, and once
 * more than nine are held, flush copies them into an array, empties the list and then calls the
 * listener.
 */
package mitara.app.tracker;

import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventBatcher {
    private CopyOnWriteArrayList<Bundle> bundles = new CopyOnWriteArrayList<>();
    private BatchListener listener;

    interface BatchListener {
        void onBatch(Bundle[] bundles);
    }

    EventBatcher(BatchListener listener) {
        this.listener = listener;
    }

    void flush() {
        if (bundles.size() == 0) {
            return;
        }
        Bundle[] bundles = new Bundle[this.bundles.size()];
        this.bundles.toArray(bundles);
        this.bundles.clear();
        listener.onBatch(bundles);
    }

    void add(Bundle bundle) {
        bundles.add(bundle);
        flushIfFull();
    }

    void flushIfFull() {
        // The tenth add triggers a batch of ten.
        if (bundles.size() > 9) {
            flush();
        }
    }
}
