/*
 * Wraps any JSON payload and a category as a BaseEvent named "batch", and saves both to JSON and
 * restores them from it.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record whose data is sent as given under a category name (table "batch").
 */
public class BatchEvent extends BaseEvent {
    String category;
    JSONObject data;

    public BatchEvent(String appId, String category, JSONObject data) {
        this.appId = appId;
        this.category = category;
        this.data = data;
    }

    @Override
    String getEventName() {
        return "batch";
    }

    @Override
    protected JSONObject toJsonData() throws JSONException {
        // Copies data through its text form, so adding local_time_ms never alters the stored
        // object; null data yields only the timestamp.
        JSONObject jo = data == null ? new JSONObject() : new JSONObject(data.toString());
        jo.put("local_time_ms", localTimeMs);
        return jo;
    }

    @Override
    protected void fillJson(JSONObject jo) throws JSONException {
        super.fillJson(jo);
        jo.put("category", category).put("data", data);
    }

    @Override
    protected BaseEvent loadFromJson(JSONObject jo) {
        super.loadFromJson(jo);
        // A missing category becomes "" while missing data stays null.
        category = jo.optString("category", "");
        data = jo.optJSONObject("data");
        return this;
    }
}
