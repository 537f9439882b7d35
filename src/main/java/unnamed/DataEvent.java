/*
 * A data record whose payload is its params JSON with the time fields and log_type added.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named data record with its params (a misc log sent to the observers by name).
 */
public class DataEvent extends BaseEvent {
    String name;
    String params;

    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }

    @Override
    String getEventName() {
        return "data";
    }

    @Override
    protected JSONObject toJsonData() throws JSONException {
        // Params keys are kept, but local_time_ms, log_type and datetime overwrite any params keys
        // with the same name. Invalid params JSON throws.
        JSONObject jo = params == null ? new JSONObject() : new JSONObject(params);
        jo.put("local_time_ms", localTimeMs);
        jo.put("log_type", name);
        jo.put("datetime", timeString);
        return jo;
    }
}
