/*
 * Logs an instance's config and install-SDK traffic at debug level, under a single Network tag,
 * through the instance's logger. Nothing is changed on the way: onConfigResponse hands the
 * response straight back to the caller.
 */
package unnamed;

import com.bytedance.applog.AppLogInstance;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Sees an instance's requests and their replies as they go through, and writes them to the
 * instance's log.
 */
public class NetworkInspector {
    /**
     * One immutable tag list shared by every call.
     */
    private static final List<String> TAGS = Collections.singletonList("Network");
    private final AppLogInstance appLog;

    public NetworkInspector(AppLogInstance appLog) {
        this.appLog = appLog;
    }

    /** A config request about to go out (encrypted or not). */
    public void onConfigRequest(JSONObject request, boolean encrypted) {
        appLog.getLogger().debug(TAGS, "config request (encrypted: {}): {}", encrypted, request);
    }

    /** The config reply to the request; the reply is what the caller goes on with. */
    public JSONObject onConfigResponse(JSONObject response, JSONObject request) {
        appLog.getLogger().debug(TAGS, "config response: {}", response);
        // The response comes back unchanged, so routing the config reply through here leaves the
        // caller's result the same.
        return response;
    }

    /** A request of the install SDK (type 0 form params, 1 a body) under its session id. */
    public void onRequest(String url, String session, JSONObject body, int type, java.util.Map<String, String> headers) {
        appLog.getLogger().debug(TAGS, "request {} {} (type {}, headers {}): {}", session, url, type, headers, body);
    }

    /** The reply to the request of that session id: its code, body, or what went wrong. */
    public void onResponse(String session, int code, byte[] body, String message) {
        // A body, decoded as UTF-8, is logged in preference to the message; the message appears
        // only when the body is null.
        appLog.getLogger().debug(TAGS, "response {} {}: {}", session, code,
                body != null ? new String(body, java.nio.charset.StandardCharsets.UTF_8) : message);
    }
}
