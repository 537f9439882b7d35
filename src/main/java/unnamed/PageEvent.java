/*
 * Records how long one page stayed open and turns it into the page upload record; fillJson and
 * loadFromJson use the same keys, so a stored event reads back whole.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page (activity) the user stayed on, with its duration (table "page").
 */
public class PageEvent extends BaseEvent {
    String name;
    long duration;

    @Override
    String getEventName() {
        return "page";
    }

    @Override
    protected JSONObject toJsonData() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("event", "bav2b_page");
        jo.put("local_time_ms", localTimeMs);
        jo.put("session_id", sessionId);
        putUserFields(jo);
        // Name and duration go nested under params in the upload record, not at its top level.
        jo.put("params", new JSONObject().put("page_key", name).put("duration", duration));
        jo.put("datetime", timeString);
        return jo;
    }

    @Override
    protected void fillJson(JSONObject jo) throws JSONException {
        super.fillJson(jo);
        jo.put("page_key", name);
        jo.put("duration", duration);
    }

    @Override
    protected BaseEvent loadFromJson(JSONObject jo) {
        super.loadFromJson(jo);
        // Missing keys give a null name and a duration of 0.
        name = jo.optString("page_key", null);
        duration = jo.optLong("duration", 0L);
        return this;
    }
}
