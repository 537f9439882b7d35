/*
 * Buffers early events in one list in arrival order, mixing event objects and their JSON strings,
 * until drainTo hands them all to the runtime.
 */
package unnamed;

import com.bytedance.applog.AppLogInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Events reported before the instance's runtime exists (before init); the runtime takes them
 * when it is built. At most 300 are kept, the oldest dropped first.
 */
public class PendingEventCache {
    private static final int MAX = 300;
    private final AppLogInstance appLog;
    private final List<Object> pending = new ArrayList<>();

    public PendingEventCache(AppLogInstance appLog) {
        this.appLog = appLog;
    }

    public synchronized void add(BaseEvent event) {
        keep(event);
    }

    /** Events as their IPC JSON strings. */
    public synchronized void addAll(String[] events) {
        for (String e : events) {
            keep(e);
        }
    }

    private void keep(Object item) {
        // Drops index 0, the oldest; e.g. the 301st event pushes out the first.
        if (pending.size() >= MAX) {
            pending.remove(0);
            appLog.getLogger().warn("pending event cache full, oldest dropped");
        }
        pending.add(item);
    }

    /** Hands every kept event to the runtime, in the order they came. */
    public void drainTo(AppRuntime runtime) {
        List<Object> items;
        synchronized (this) {
            // Copies and clears under the lock, then delivers outside it, so adds made during
            // delivery aren't blocked and wait in the emptied list for a later drain.
            items = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object item : items) {
            if (item instanceof BaseEvent) {
                runtime.receive((BaseEvent) item);
            } else {
                // Each kept string goes on alone in a one-element array, which keeps the original
                // order.
                runtime.receiveEvents(new String[]{(String) item});
            }
        }
    }
}
