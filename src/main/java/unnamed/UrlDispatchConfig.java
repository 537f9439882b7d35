/*
 * Singleton over a JSONObject of dispatch settings; each getter reads one key with opt and falls
 * back to a default when the key is absent.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The url-dispatch (TNC) settings the request metrics report; no server sends any here, so each
 * reads as its default.
 */
public final class UrlDispatchConfig {
    private static final UrlDispatchConfig INSTANCE = new UrlDispatchConfig();
    /**
     * Starts empty, and nothing in this class adds keys.
     */
    private final JSONObject config = new JSONObject();

    public static UrlDispatchConfig getInstance() {
        return INSTANCE;
    }

    public String getAbTestHit() {
        return config.optString("ab_test_hit", "");
    }

    public int getEmptyAction() {
        return config.optInt("empty_action", 0);
    }

    public int getSource() {
        return config.optInt("source", 0);
    }

    public long getUpdateTime() {
        return config.optLong("update_time", 0);
    }

    public long getEpoch() {
        return config.optLong("epoch", 0);
    }

    public String getTncEtag() {
        return config.optString("tnc_etag", "");
    }

    public boolean isUrlDispatchEnabled() {
        // Only the exact value 1 enables dispatch; 0, 2 or a missing key all read as disabled.
        return config.optInt("dispatch_enabled", 0) == 1;
    }

    /** The dispatch action for a request (0: none); only an enabled config has any. */
    public int resolveRoute(String host, String path) {
        // host and path are not consulted, so an enabled config returns the same dispatch_action
        // for every request.
        return isUrlDispatchEnabled() ? config.optInt("dispatch_action", 0) : 0;
    }
}
