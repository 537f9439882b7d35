/*
 * Fixed-window hit counter shared by the whole process; a key's window opens at its first hit and
 * resets once windowMs have passed since then.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts hits per key in fixed time windows for the throttling rules.
 */
public final class ThrottleStore {
    private static final Map<String, long[]> windows = new HashMap<>();

    private ThrottleStore() {
    }

    /**
     * Records one hit of key and returns true when the key already had limit hits in the current
     * window of windowMs (the hit is over the limit); a new window starts after windowMs.
     */
    public static synchronized boolean tryAcquire(String key, long windowMs, int limit) {
        long now = System.currentTimeMillis();
        long[] w = windows.get(key);
        if (w == null || now - w[0] >= windowMs) {
            w = new long[] {now, 0};
            windows.put(key, w);
        }
        // The hit is counted before the check, so with limit 3 the first three hits return false
        // and the fourth and later return true.
        w[1]++;
        return w[1] > limit;
    }
}
