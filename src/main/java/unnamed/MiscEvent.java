/*
 * Turns a log-type record into JSON, and also saves and restores its own two fields alongside the
 * base fields.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log_data record of some log type (table "event_misc").
 */
public class MiscEvent extends BaseEvent {
    String logType;
    String params;

    @Override
    String getEventName() {
        return "event_misc";
    }

    @Override
    protected JSONObject toJsonData() throws JSONException {
        // params must hold a JSON object string; its keys form the base of the output, and the
        // fixed fields put below overwrite any of the same name.
        JSONObject jo = params == null ? new JSONObject() : new JSONObject(params);
        jo.put("local_time_ms", localTimeMs);
        jo.put("session_id", sessionId);
        putUserFields(jo);
        jo.put("log_type", logType);
        jo.put("datetime", timeString);
        return jo;
    }

    @Override
    protected void fillJson(JSONObject jo) throws JSONException {
        super.fillJson(jo);
        // params is stored as the raw string, unparsed, so loadFromJson reads it back unchanged
        // with optString.
        jo.put("log_type", logType);
        jo.put("params", params);
    }

    @Override
    protected BaseEvent loadFromJson(JSONObject jo) {
        super.loadFromJson(jo);
        // The null fallback keeps an absent key as null rather than an empty string.
        logType = jo.optString("log_type", null);
        params = jo.optString("params", null);
        return this;
    }
}
