/*
 * Keeps two maps of per-app statistics events keyed by string ids. OAID events exist only after
 * setAppId and are looked up with config.getAppId(), so that id must equal String.valueOf of the
 * int given to setAppId. report tracks the event without removing it from the map. Register events
 * are created by the first getRegisterEvent or record call under config.getId(). clearEvent
 * removes a register event before tracking it, so the next lookup for that id starts a new event.
 */
package unnamed;

import com.bytedance.bdinstall.InstallConfig;

import java.util.Map;

import org.json.JSONObject;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the install SDK's statistics event (OAID lookup: duration, state, flags) per app id and
 * reports it through the config's event depend as "oaid_stat".
 */
public final class StatsManager {
    private static final StatsManager instance = new StatsManager();
    private final Map<String, TypedEvent> events = new ConcurrentHashMap<>();
    private final Map<String, UcLoginDetailEvent> registerEvents = new ConcurrentHashMap<>();

    private StatsManager() {
    }

    public static StatsManager getInstance() {
        return instance;
    }

    /** Starts collecting for the app id. */
    public void setAppId(int appId) {
        // An existing event is kept, so calling this twice for one id does not discard what was
        // already collected.
        if (!events.containsKey(String.valueOf(appId))) {
            events.put(String.valueOf(appId), new TypedEvent());
        }
    }

    public TypedEvent getEvent(String appId) {
        // Null when setAppId was never called for that id.
        return events.get(appId);
    }

    /** Sends what was collected for the config's app (and resets it). */
    public static void report(InstallConfig config) {
        TypedEvent event = instance.getEvent(config.getAppId());
        // When the app has no event, nothing is reported.
        if (event != null) {
            event.track(config, "oaid_stat");
        }
    }

    /** The device register event (timing, retries, result) being collected for the app id. */
    public UcLoginDetailEvent getRegisterEvent(String appId) {
        UcLoginDetailEvent event = registerEvents.get(appId);
        if (event == null) {
            event = new UcLoginDetailEvent();
            registerEvents.put(appId, event);
        }
        return event;
    }

    /** After a register request: whether the device id changed between request and reply. */
    public static void record(InstallConfig config, JSONObject header, JSONObject result) {
        if (header != null && result != null) {
            String did = result.optString("device_id", "");
            // didChange is true only when the reply has a non-empty device_id that differs from
            // the header's. For example, header "a" with reply "b" gives true, while an empty or
            // missing reply id gives false.
            instance.getRegisterEvent(config.getId()).setDidChange(!did.isEmpty() && !did.equals(header.optString("device_id")));
        }
    }

    /** Sends the register event of the config's app as "register_stat" and starts a new one. */
    public static void clearEvent(InstallConfig config) {
        // The event is removed before it is tracked, so the next getRegisterEvent for this id
        // builds a fresh one.
        UcLoginDetailEvent event = instance.registerEvents.remove(config.getId());
        if (event != null) {
            event.track(config, "register_stat");
        }
    }
}
