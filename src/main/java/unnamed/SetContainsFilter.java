/*
 * Event filter whose two match hooks test exact membership: the event name in eventSet, and a
 * parameter in the given set, with no pattern or prefix matching.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public class SetContainsFilter extends AbstractEventFilter {

    public SetContainsFilter(com.bytedance.applog.AppLogInstance appLog, HashSet<String> allEvents, HashMap<String, HashSet<String>> filterEvents) {
        super(appLog, allEvents, filterEvents);
    }

    @Override
    protected boolean matchesEvent(String event) {
        return eventSet.contains(event);
    }

    @Override
    protected boolean matchesParam(HashSet<String> paramSet, String param) {
        return paramSet.contains(param);
    }
}
