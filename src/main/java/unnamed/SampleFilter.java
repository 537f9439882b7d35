/*
 * Random sampling rule: a negative mode allows every event, a positive mode rejects every event,
 * and mode 0 rejects a share of events set by eventSet.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SampleFilter extends SamplingRule {

    SampleFilter(int mode, Set<String> keySet, Map<String, List<Set<String>>> excludeMap, Map<String, List<Map<String, Object>>> uniqMap) {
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
        // i is uniformly drawn from 0 to 9999, so an eventSet of 2500 rejects about 25% of calls,
        // and any value of 10000 or more rejects them all.
        int i = new Random().nextInt(10000);

        return i<eventSet?false:true;
    }
}
