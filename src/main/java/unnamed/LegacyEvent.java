/*
 * Turns an old-style event into JSON, laying its fixed fields over any extra JSON the caller
 * supplied.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The old event form: category, tag, label, value, ext value and ext json (table "event").
 */
public class LegacyEvent extends BaseEvent {
    public String category;
    public String tag;
    public String label;
    public long value;
    public long extValue;
    public String extJson;

    @Override
    String getEventName() {
        return "event";
    }

    @Override
    protected JSONObject toJsonData() throws JSONException {
        // extJson must be a JSON object string or this throws JSONException; its keys survive
        // unless a field put below has the same name, e.g. an ext key label loses to the label
        // field.
        JSONObject jo = extJson == null ? new JSONObject() : new JSONObject(extJson);
        jo.put("local_time_ms", localTimeMs);
        jo.put("session_id", sessionId);
        putUserFields(jo);
        // JSONObject.put with a null value removes the key, so a null category, tag or label
        // leaves that key out, even if extJson had it.
        jo.put("category", category).put("tag", tag).put("label", label);
        jo.put("value", value).put("ext_value", extValue);
        jo.put("datetime", timeString);
        return jo;
    }
}
