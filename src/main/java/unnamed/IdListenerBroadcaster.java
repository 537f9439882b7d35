/*
 * Fans each StatReporter call out to every reporter added through addListener, passing the
 * arguments through unchanged.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * StatReporter集合
 */
public class IdListenerBroadcaster implements com.bytedance.bdinstall.StatReporter {
    /**
     * The set ignores duplicate reporters. Iteration runs over a snapshot, so reporters added
     * during a report only receive later events.
     */
    private final CopyOnWriteArraySet<com.bytedance.bdinstall.StatReporter> listeners = new CopyOnWriteArraySet<com.bytedance.bdinstall.StatReporter>();

    public void addListener(final com.bytedance.bdinstall.StatReporter listener) {
        // Null listeners are dropped silently.
        if (null != listener) {
            listeners.add(listener);
        }
    }

    @java.lang.Override
    public void reportEvent(java.lang.String label, java.lang.String key, java.lang.String event) {
        // An exception thrown by one listener propagates and skips the listeners after it.
        for (com.bytedance.bdinstall.StatReporter listener : listeners) {
            listener.reportEvent(label, key, event);
        }
    }

    @java.lang.Override
    public void reportEventDetail(boolean success, java.lang.String url, java.lang.String logId, java.lang.String errMsg, java.lang.String key, java.lang.String metric, java.lang.String category) {
        for (com.bytedance.bdinstall.StatReporter listener : listeners) {
            listener.reportEventDetail(success, url, logId, errMsg, key, metric, category);
        }
    }
}
