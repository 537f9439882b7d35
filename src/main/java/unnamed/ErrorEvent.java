/*
 * Serializes the SDK's self-reported errors for upload and storage. toJsonData builds the upload
 * payload with the local time, session and datetime. fillJson adds the four error fields after
 * whatever the base class writes. loadFromJson reads those fields back, so a stored event can be
 * rebuilt.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error the SDK reports about itself: name, message, whether it was a crash, stack.
 */
public class ErrorEvent extends BaseEvent {
    String name;
    String message;
    boolean crash;
    String stack;

    public ErrorEvent(String name, String message, boolean crash, String stack) {
        this.name = name;
        this.message = message;
        this.crash = crash;
        this.stack = stack;
    }

    @Override
    String getEventName() {
        return "error";
    }

    @Override
    protected JSONObject toJsonData() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("local_time_ms", localTimeMs);
        jo.put("session_id", sessionId);
        jo.put("name", name);
        jo.put("message", message);
        jo.put("is_crash", crash);
        jo.put("stack", stack);
        jo.put("datetime", timeString);
        return jo;
    }

    @Override
    protected void fillJson(JSONObject jo) throws JSONException {
        super.fillJson(jo);
        jo.put("name", name).put("message", message).put("is_crash", crash).put("stack", stack);
    }

    @Override
    protected BaseEvent loadFromJson(JSONObject jo) {
        super.loadFromJson(jo);
        // JSONObject.put with a null value leaves the key out, so the null fallback here restores
        // a null field as null.
        name = jo.optString("name", null);
        message = jo.optString("message", null);
        // A missing flag reads back as false.
        crash = jo.optBoolean("is_crash");
        stack = jo.optString("stack", null);
        return this;
    }
}
