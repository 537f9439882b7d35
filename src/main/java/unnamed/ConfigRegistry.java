/*
 * Static entry point that forwards named states to the shared event thread unless a system
 * property disables it, and keeps config suppliers by name in a concurrent map;
 * isIdGenerationEnabled reads a separate property.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The event SDK's inspection channel: named states (init_begin, event_receive...) posted to the
 * shared EventThread, and suppliers of config snapshots by name. Switched off with
 * -Dapplog.devtools.disabled=true.
 */
public final class ConfigRegistry {
    private static final Map<String, EventThread.Supplier> suppliers = new ConcurrentHashMap<>();

    private ConfigRegistry() {
    }

    public static boolean isDisabled() {
        // Read on every call, so setting the property at runtime affects the next post; only
        // "true", in any letter case, disables.
        return Boolean.getBoolean("applog.devtools.disabled");
    }

    public static void post(String name, Object value) {
        if (!isDisabled()) {
            EventThread.sharedInstance.get().post(name, value);
        }
    }

    public static void postLazy(String name, EventThread.Supplier supplier) {
        if (!isDisabled()) {
            EventThread.sharedInstance.get().postLazy(name, supplier);
        }
    }

    /** Whether any config supplier is registered. */
    public static boolean isRegistered() {
        return !suppliers.isEmpty();
    }

    public static void register(String name, EventThread.Supplier supplier) {
        // Registering a second time under one name replaces the first supplier.
        suppliers.put(name, supplier);
    }

    /** True when events get their local id only when copied or loaded (-Dapplog.lazy.event.id). */
    public static boolean isIdGenerationEnabled() {
        return Boolean.getBoolean("applog.lazy.event.id");
    }
}
