/*
 * Keeps listener sets per integer tag and fans out three kinds of callback on the caller's thread:
 * dispatchEvent forwards the raw event fields to onEvent, dispatchJson calls onEventV3, and
 * dispatchData calls onMiscEvent.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import com.bytedance.applog.EventListener;

/**
 * Routes events to listener sets keyed by an integer tag; register adds them, and a dispatch to a
 * tag with no entry returns early.
 */
public class EventDispatcher {

    /**
     * Uses a concurrent map of copy-on-write sets, so registering and dispatching may run on
     * different threads, and a dispatch walks a snapshot that listeners added meanwhile do not
     * change.
     */
    private final Map<Integer, CopyOnWriteArraySet<EventListener>> listeners;

    public EventDispatcher() {
        listeners = new ConcurrentHashMap<Integer, CopyOnWriteArraySet<EventListener>>();
    }

    public void dispatchEvent(int tag,
                              String eventType,
                              String eventName,
                              String tableName,
                              long actionType,
                              long userStatus,
                              String extraJson) {
        if (isUnregistered(tag)) {
            return;
        }
        CopyOnWriteArraySet<EventListener> listenerSet = listeners.get(tag);
        if (listenerSet == null) {
            return;
        }
        // A listener that throws stops delivery to the listeners after it, and the exception
        // reaches the caller.
        for (EventListener l : listenerSet) {
            l.onEvent(eventType,
                    eventName,
                    tableName,
                    actionType,
                    userStatus,
                    extraJson);
        }
    }

    public void dispatchJson(int tag, String name, JSONObject json) {
        if (isUnregistered(tag)) {
            return;
        }
        CopyOnWriteArraySet<EventListener> listenerSet = listeners.get(tag);
        if (listenerSet == null) {
            return;
        }
        for (EventListener l : listenerSet) {
            l.onEventV3(name, json);
        }
    }

    public void dispatchData(int tag, String name, JSONObject jsonData) {
        if (isUnregistered(tag)) {
            return;
        }
        CopyOnWriteArraySet<EventListener> listenerSet = listeners.get(tag);
        if (listenerSet == null) {
            return;
        }
        for (EventListener l : listenerSet) {
            l.onMiscEvent(name, jsonData);
        }
    }

    /** Adds a listener for the events of this tag. */
    public void register(int tag, EventListener listener) {
        // computeIfAbsent creates the set atomically for a new tag; adding the same listener twice
        // keeps one entry, since the set ignores duplicates.
        listeners.computeIfAbsent(tag, t -> new CopyOnWriteArraySet<EventListener>()).add(listener);
    }

    public boolean isUnregistered(int tag) {
        // Stays true until the first register for the tag, and no method of this class removes a
        // tag.
        return !listeners.containsKey(tag);
    }
}
