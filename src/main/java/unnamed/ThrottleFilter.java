/*
 * Throttles by "eventName:category" with a 10000 ms window when mode is 0; a negative mode allows
 * all, a positive mode rejects all.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThrottleFilter extends SamplingRule {

    ThrottleFilter(int mode, Set<String> keySet, Map<String, List<Set<String>>> excludeMap, Map<String, List<Map<String, Object>>> uniqMap) {
        super(mode, keySet, excludeMap, uniqMap);
    }

    @Override
    boolean isAllowed(UserInfo info) {
        int mode = getMode();
        if(mode<0) {
            return true;
        }
        if(mode>0) {
            return false;
        }
        if(info==null||TextUtils.isEmpty(info.getEventName())||TextUtils.isEmpty(info.getCategory())) {
            // Events missing either the name or the category are rejected outright and never reach
            // the throttle store.
            return false;
        }
        return !ThrottleStore.tryAcquire(info.getEventName()+":"+info.getCategory(),10000L, eventSet);
    }
}
