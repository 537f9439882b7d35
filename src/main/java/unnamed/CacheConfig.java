/*
 * getConfig returns the held JSON, which is null while nothing has set it.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Config section for the login history size ("max_cache"); empty until a config is received.
 */
public class CacheConfig {
    private JSONObject config;

    public JSONObject getConfig() {
        return config;
    }
}
