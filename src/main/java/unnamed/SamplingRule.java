/*
 * Base of the sampling and throttling rules: the shared fields are set at construction, the number
 * later by setLimit, and subclasses decide in isAllowed.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One sampling rule of the event sampling config: a mode (below 0 lets every event through, above
 * 0 drops every one, 0 applies the rule), the event keys it covers, the excluded parameter sets,
 * the unique-key maps, and the rule's number (eventSet: the drop rate in 1/10000 for sampling,
 * the hits allowed per window for throttling).
 */
public abstract class SamplingRule {
    private final int mode;
    protected final Set<String> keySet;
    protected final Map<String, List<Set<String>>> excludeMap;
    protected final Map<String, List<Map<String, Object>>> uniqMap;
    /**
     * Not final: it stays 0 until setLimit is called.
     */
    protected int eventSet;

    protected SamplingRule(int mode, Set<String> keySet, Map<String, List<Set<String>>> excludeMap,
            Map<String, List<Map<String, Object>>> uniqMap) {
        this.mode = mode;
        this.keySet = keySet;
        this.excludeMap = excludeMap;
        this.uniqMap = uniqMap;
    }

    public int getMode() {
        return mode;
    }

    public void setLimit(int limit) {
        this.eventSet = limit;
    }

    /** Whether the rule covers this event name (a rule with no keys covers all). */
    public boolean covers(String eventName) {
        // e.g. keys {"a","b"} cover "a" but not "c".
        return keySet == null || keySet.isEmpty() || keySet.contains(eventName);
    }

    /** Whether the event described by info is kept. */
    abstract boolean isAllowed(UserInfo info);
}
