/*
 * Fans each event callback out to a set of observers, passing the same timestamp, name and
 * parameters to each in turn, so one registered sink reaches them all.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import com.bytedance.applog.EventObserver;

/**
 * Forwards every event callback to all registered observers.
 */
public class EventObserverHolder implements EventObserver {

    /**
     * Iteration works on a snapshot, so observers added or removed mid-dispatch don't break the
     * loop; a set also keeps one observer from being called twice.
     */
    private final CopyOnWriteArraySet<EventObserver> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void onEvent(long localTime, String event) {
        // There is no catch here, so an exception from one observer stops delivery to those after
        // it and reaches the caller.
        for (EventObserver listener : listeners) {
            listener.onEvent(localTime, event);
        }
    }

    @Override
    public void onEventV3(long localTime, String event, JSONObject params) {
        for (EventObserver listener : listeners) {
            listener.onEventV3(localTime, event, params);
        }
    }

    @Override
    public void onMiscEvent(long localTime, String event, JSONObject params) {
        for (EventObserver listener : listeners) {
            listener.onMiscEvent(localTime, event, params);
        }
    }
}
