package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import com.bytedance.applog.O000O00o;

/**
 * Forwards every event callback to all registered observers.
 */
public class EventObserverHolder implements O000O00o {

    /**
     * Copy-on-write set lets callbacks iterate a snapshot while observers are added or removed
     * concurrently, and ignores duplicate registrations.
     */
    private final CopyOnWriteArraySet<O000O00o> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void O000000o(long localTime, String event) {
        // A throwing observer aborts delivery to the remaining ones, unlike the launch holder.
        for (O000O00o listener : listeners) {
            listener.O000000o(localTime, event);
        }
    }

    @Override
    public void O000000o(long localTime, String event, JSONObject params) {
        for (O000O00o listener : listeners) {
            listener.O000000o(localTime, event, params);
        }
    }

    @Override
    public void O00000Oo(long localTime, String event, JSONObject params) {
        for (O000O00o listener : listeners) {
            listener.O00000Oo(localTime, event, params);
        }
    }
}
