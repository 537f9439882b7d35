/*
 * Sends each queued event to the instance's registered observers and picks the observer callback
 * by event kind. Custom events and data events carry a fresh JSON copy of their params. Legacy
 * events carry only their tag, and any other kind is not reported.
 */
package unnamed;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.util.EventObserverList;

import org.json.JSONObject;

/**
 * Hands each queued event to the observers added to the instance (with its params as JSON).
 */
public class EventProcessor {
    private final AppLogInstance appLog;

    public EventProcessor(AppLogInstance appLog) {
        this.appLog = appLog;
    }

    public void notifyObservers(BaseEvent event) {
        EventObserverList observers = appLog.getEventObservers();
        if (observers == null) {
            return;
        }
        try {
            if (event instanceof CustomEvent) {
                CustomEvent e = (CustomEvent) event;
                observers.onEventV3(e.localTimeMs, e.getEvent(),
                        e.getParams() == null ? null : new JSONObject(e.getParams()));
            } else if (event instanceof DataEvent) {
                DataEvent e = (DataEvent) event;
                observers.onMiscEvent(e.localTimeMs, e.getName(),
                        e.getParams() == null ? null : new JSONObject(e.getParams()));
            } else if (event instanceof LegacyEvent) {
                observers.onEvent(event.localTimeMs, ((LegacyEvent) event).tag);
            }
        } catch (Throwable e) {
            appLog.getLogger().error("notify event observers failed", e);
        }
    }
}
