/*
 * An app-named event that serializes in two ways. toJsonData builds the upload payload. fillJson
 * and loadFromJson save and restore the fields so that a stored event can be rebuilt.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the app reports by name with its params (the event_v3 category).
 */
public class CustomEvent extends BaseEvent {
    private String event;
    private String params;
    private boolean bav;

    public CustomEvent() {
    }

    public CustomEvent(String appId, String event, boolean bav, String params) {
        this.appId = appId;
        this.event = event;
        this.bav = bav;
        this.params = params;
    }

    public String getEvent() {
        return event;
    }

    public String getParams() {
        return params;
    }

    @Override
    String getEventName() {
        return "eventv3";
    }

    @Override
    protected JSONObject toJsonData() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("local_time_ms", localTimeMs);
        jo.put("tea_event_index", teaEventIndex);
        jo.put("session_id", sessionId);
        putUserFields(jo);
        jo.put("event", event);
        // is_bav is written only when true, as the number 1; when false, the key is left out.
        if (bav) {
            jo.put("is_bav", 1);
        }
        if (params != null) {
            // params is held as a JSON string and parsed here, so malformed params make toJsonData
            // throw JSONException.
            jo.put("params", new JSONObject(params));
        }
        jo.put("datetime", timeString);
        return jo;
    }

    @Override
    protected void fillJson(JSONObject jo) throws JSONException {
        super.fillJson(jo);
        jo.put("event", event);
        // Saved here as a boolean, unlike the numeric 1 in the payload; loadFromJson reads it back
        // with optBoolean.
        jo.put("is_bav", bav);
        jo.put("params", params);
    }

    @Override
    protected BaseEvent loadFromJson(JSONObject jo) {
        super.loadFromJson(jo);
        event = jo.optString("event", null);
        bav = jo.optBoolean("is_bav", false);
        // A null params was dropped by put, which removes a key set to null, so it loads back as
        // null.
        params = jo.optString("params", null);
        return this;
    }
}
