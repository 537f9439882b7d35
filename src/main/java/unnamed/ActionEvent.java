/*
 * An event that records a clicked element path. toJsonData builds the upload form with a fixed
 * event name, while fillJson and loadFromJson carry element_path alongside the base fields in the
 * stored form.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user action (click) on a view (table "action").
 */
public class ActionEvent extends BaseEvent {
    String target;

    @Override
    String getEventName() {
        return "action";
    }

    @Override
    protected JSONObject toJsonData() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("event", "bav2b_click");
        jo.put("local_time_ms", localTimeMs);
        jo.put("session_id", sessionId);
        putUserFields(jo);
        // The path is nested under params here but kept at the top level by fillJson.
        jo.put("params", new JSONObject().put("element_path", target));
        jo.put("datetime", timeString);
        return jo;
    }

    @Override
    protected void fillJson(JSONObject jo) throws JSONException {
        super.fillJson(jo);
        jo.put("element_path", target);
    }

    @Override
    protected BaseEvent loadFromJson(JSONObject jo) {
        super.loadFromJson(jo);
        // A missing element_path loads as null instead of "".
        target = jo.optString("element_path", null);
        return this;
    }
}
