/*
 * Turns the base filter's sets into an allow-list: an event or parameter counts as matched, and so
 * dropped, when its name is absent from the set.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Allow-list filter: events and params not in the sets are dropped.
 */
public class AllowEventFilter extends AbstractEventFilter {

    public AllowEventFilter(com.bytedance.applog.AppLogInstance appLog, HashSet<String> allEvents, HashMap<String, HashSet<String>> filterEvents) {
        super(appLog, allEvents, filterEvents);
    }

    @Override
    protected boolean matchesEvent(String event) {
        return !eventSet.contains(event);
    }

    @Override
    protected boolean matchesParam(HashSet<String> paramSet, String param) {
        return !paramSet.contains(param);
    }
}
