/*
 * Reads the account cache limit from the max_cache entry of the CacheConfig configuration, falling
 * back to CacheDefaults.maxCount.
 */
package unnamed;

import org.json.JSONObject;

public class CacheLimits {

    public static String maxCacheKey = "max_cache";

    public static int getMaxCount() {
        JSONObject value = ConfigManager.get(CacheConfig.class).getConfig();
        int count = CacheDefaults.maxCount;
        if (value != null) {
            count = value.optInt(maxCacheKey, CacheDefaults.maxCount);
        }
        // A negative limit is clamped to zero.
        return count >= 0 ? count : 0;
    }
}
