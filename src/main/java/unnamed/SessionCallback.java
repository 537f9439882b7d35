/*
 * Two host callbacks: one receives a named SDK event with its JSON data, the other a user id and
 * session.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The host app's hooks for the account SDK's events and for the signed-in user changing.
 */
public interface SessionCallback {
    void onEvent(String eventName, JSONObject data);

    void onUserChanged(long uid, String session);
}
