package unnamed;

import com.bytedance.bdinstall.InstallConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the install SDK's statistics event (OAID lookup: duration, state, flags) per app id and
 * reports it through the config's event depend as "oaid_stat".
 */
public final class StatsManager {
    private static final StatsManager instance = new StatsManager();
    private final Map<String, TypedEvent> events = new ConcurrentHashMap<>();

    private StatsManager() {
    }

    public static StatsManager getInstance() {
        return instance;
    }

    /** Starts collecting for the app id. */
    public void setAppId(int appId) {
        if (!events.containsKey(String.valueOf(appId))) {
            events.put(String.valueOf(appId), new TypedEvent());
        }
    }

    public TypedEvent getEvent(String appId) {
        return events.get(appId);
    }

    /** Sends what was collected for the config's app (and resets it). */
    public static void report(InstallConfig config) {
        TypedEvent event = instance.getEvent(config.getAppId());
        if (event != null) {
            event.track(config, "oaid_stat");
        }
    }
}
