/*
 * Base for callbacks waiting on one host's lookup. A process-wide counter gives each listener a
 * creation number, and compareTo orders by that number, so sorted collections hold listeners
 * oldest first.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Waits for the resolution of one host; listeners are kept sorted in the order they were made.
 */
public abstract class HostListener implements Comparable<HostListener> {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private final long order = SEQUENCE.incrementAndGet();
    private final String host;

    protected HostListener(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** The host's new record, or null when it could not be resolved. */
    public abstract void onResolved(DnsCacheEntry entry);

    @Override
    public int compareTo(HostListener other) {
        return Long.compare(order, other.order);
    }
}
