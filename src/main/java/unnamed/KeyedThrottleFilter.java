/*
 * Throttle rule keyed on event name plus either the extra value or the subCategory and tag pair;
 * it applies only when mode is 0.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyedThrottleFilter extends SamplingRule {

    KeyedThrottleFilter(int mode, Set<String> keySet, Map<String, List<Set<String>>> excludeMap, Map<String, List<Map<String, Object>>> uniqMap) {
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
            return false;
        }
        if(!TextUtils.isEmpty(info.getExtra())) {
            // The extra value takes precedence. For example, eventName "e" with extra "x" uses the
            // key "e:x" with a 10000 ms window.
            return !ThrottleStore.tryAcquire(info.getEventName()+":"+info.getExtra(),10000L, eventSet);
        }
        if(TextUtils.isEmpty(info.getSubCategory())||TextUtils.isEmpty(info.getTag())) {
            return false;
        }
        // For example, subCategory "s" with tag "t" under eventName "e" gives the key "e:s_t".
        String category=info.getSubCategory()+"_"+info.getTag();
        return !ThrottleStore.tryAcquire(info.getEventName()+":"+category,10000L, eventSet);
    }
}
