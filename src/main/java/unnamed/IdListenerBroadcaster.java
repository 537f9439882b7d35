package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * StatReporter集合
 */
public class IdListenerBroadcaster implements com.bytedance.bdinstall.StatReporter {
    /**
     * A copy-on-write set lets listeners be added while events are dispatched, and drops duplicate
     * listeners.
     */
    private final CopyOnWriteArraySet<com.bytedance.bdinstall.StatReporter> listeners = new CopyOnWriteArraySet<com.bytedance.bdinstall.StatReporter>();

    public void addListener(final com.bytedance.bdinstall.StatReporter listener) {
        // Null listeners are ignored, so dispatch never meets a null.
        if (null != listener) {
            listeners.add(listener);
        }
    }

    @java.lang.Override
    public void reportEvent(java.lang.String str1, java.lang.String str2, java.lang.String str3) {
        // Each event reaches every listener in turn; an exception from one stops delivery to the
        // rest.
        for (com.bytedance.bdinstall.StatReporter listener : listeners) {
            listener.reportEvent(str1, str2, str3);
        }
    }

    @java.lang.Override
    public void reportEventDetail(boolean b, java.lang.String str1, java.lang.String str2, java.lang.String str3, java.lang.String str4, java.lang.String str5, java.lang.String str6) {
        for (com.bytedance.bdinstall.StatReporter listener : listeners) {
            listener.reportEventDetail(b, str1, str2, str3, str4, str5, str6);
        }
    }
}
