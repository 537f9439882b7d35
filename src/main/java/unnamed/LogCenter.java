/*
 * Routes the event SDK's log records: sinks are looked up per app id in a concurrent map, and
 * append keeps a bounded in-memory history of recent records.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the event SDK's log records go: the sink registered for each app id, and the last 200
 * records kept in memory. Disabled (records dropped) with -Dapplog.log.disabled=true.
 */
public final class LogCenter {
    private static final Map<String, LogSink> sinks = new ConcurrentHashMap<>();
    private static final ArrayDeque<LogRecord> recent = new ArrayDeque<>();

    private LogCenter() {
    }

    public static void register(String appId, LogSink sink) {
        // Registering the same app id again replaces the earlier sink; a null id or sink throws
        // NullPointerException from the map.
        sinks.put(appId, sink);
    }

    public static LogSink getSink(String appId) {
        // The null check comes first because ConcurrentHashMap.get throws on a null key.
        return appId == null ? null : sinks.get(appId);
    }

    /** Every registered sink (the global logger writes to all of them). */
    public static Iterator<LogSink> getSinks() {
        return sinks.values().iterator();
    }

    public static boolean isDisabled() {
        // The property is read on every call, so changing it takes effect at once; any value other
        // than true, in any case, means enabled.
        return Boolean.getBoolean("applog.log.disabled");
    }

    public static void append(LogRecord record) {
        synchronized (recent) {
            // ArrayDeque is not thread-safe, hence the lock; at 200 records the oldest goes before
            // the new one is added, so the 201st append evicts the first.
            if (recent.size() >= 200) {
                recent.removeFirst();
            }
            recent.addLast(record);
        }
    }
}
