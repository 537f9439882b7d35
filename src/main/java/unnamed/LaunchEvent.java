/*
 * Turns a session-launch record into JSON under the event name launch.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launch of a session (table "launch").
 */
public class LaunchEvent extends BaseEvent {
    @Override
    String getEventName() {
        return "launch";
    }

    @Override
    protected JSONObject toJsonData() throws JSONException {
        // Unlike LegacyEvent and MiscEvent it starts from an empty object, and it alone includes
        // tea_event_index.
        JSONObject jo = new JSONObject();
        jo.put("local_time_ms", localTimeMs);
        jo.put("tea_event_index", teaEventIndex);
        jo.put("session_id", sessionId);
        putUserFields(jo);
        jo.put("datetime", timeString);
        return jo;
    }
}
