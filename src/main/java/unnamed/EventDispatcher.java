package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import com.bytedance.applog.O0000o00;

/**
 * Routes events to listener sets keyed by an integer tag. Nothing in these files adds to the map,
 * so every dispatch returns early until entries are put in by other code.
 */
public class EventDispatcher {

    private final Map<Integer, CopyOnWriteArraySet<O0000o00>> listeners;

    public EventDispatcher() {
        listeners = new ConcurrentHashMap<Integer, CopyOnWriteArraySet<O0000o00>>();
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
        // Re-checked after the map lookup because the set is read in a second step and may be gone
        // by then.
        CopyOnWriteArraySet<O0000o00> listenerSet = listeners.get(tag);
        if (listenerSet == null) {
            return;
        }
        // Copy-on-write iteration sees a snapshot, so listeners added or removed during dispatch
        // do not break the loop.
        for (O0000o00 l : listenerSet) {
            l.O000000o(eventType,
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
        CopyOnWriteArraySet<O0000o00> listenerSet = listeners.get(tag);
        if (listenerSet == null) {
            return;
        }
        for (O0000o00 l : listenerSet) {
            l.O000000o(name, json);
        }
    }

    public void dispatchData(int tag, String name, JSONObject jsonData) {
        if (isUnregistered(tag)) {
            return;
        }
        CopyOnWriteArraySet<O0000o00> listenerSet = listeners.get(tag);
        if (listenerSet == null) {
            return;
        }
        for (O0000o00 l : listenerSet) {
            l.O00000Oo(name, jsonData);
        }
    }

    /**
     * True for any tag with no entry, including one never registered; all three dispatch methods
     * return at once on it.
     */
    public boolean isUnregistered(int tag) {
        return !listeners.containsKey(tag);
    }
}
