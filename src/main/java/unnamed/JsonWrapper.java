/*
 * Holds one JSONObject reference, fixed at construction.
 */
package unnamed;

import org.json.JSONObject;

public class JsonWrapper {
    private final JSONObject json;

    public JsonWrapper(JSONObject jSONObject) {
        this.json = jSONObject;
    }
}
