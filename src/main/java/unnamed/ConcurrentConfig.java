/*
 * Process-wide singleton read by racing requests: the stagger between hosts, whether HTTP errors
 * move on to the next host, which codes stop the race, and counters of outcomes per tag.
 */
package unnamed;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings of concurrent requests (one request raced over several hosts): seconds between starting
 * the hosts, whether an HTTP error moves on to the next host, the error codes that stop the race,
 * and the wins and losses per request tag.
 */
public final class ConcurrentConfig {
    private static final ConcurrentConfig INSTANCE = new ConcurrentConfig();
    /**
     * Defaults are a 3 s stagger and retry on; volatile so every thread sees an update without
     * locks.
     */
    private volatile long connectIntervalSeconds = 3;
    private volatile boolean httpErrorRetryEnabled = true;
    private final Set<Integer> stopErrorCodes = new CopyOnWriteArraySet<>();
    /**
     * For each tag, index 0 counts wins and index 1 counts losses.
     */
    private final Map<String, AtomicInteger[]> results = new ConcurrentHashMap<>();

    public static ConcurrentConfig getInstance() {
        return INSTANCE;
    }

    public long getConnectInterval() {
        return connectIntervalSeconds;
    }

    public boolean isHttpErrorRetryEnabled() {
        return httpErrorRetryEnabled;
    }

    /** True when this status or Cronet error code ends the race instead of trying the next host. */
    public boolean matchesErrorCode(int code, String tag) {
        return stopErrorCodes.contains(code);
    }

    public void reportResult(String tag, boolean success) {
        // String.valueOf files a null tag under "null"; computeIfAbsent makes the pair only once,
        // even when threads report at the same time.
        AtomicInteger[] counts = results.computeIfAbsent(String.valueOf(tag),
                k -> new AtomicInteger[]{new AtomicInteger(), new AtomicInteger()});
        counts[success ? 0 : 1].incrementAndGet();
    }
}
