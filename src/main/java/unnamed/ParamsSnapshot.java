/*
 * Builds its own JSONObject by merging the given object into a fresh empty one through
 * InstallUtils.mergeJson, then exposes that new object.
 */
package unnamed;

import com.bytedance.bdinstall.InstallUtils;

import org.json.JSONObject;

public class ParamsSnapshot {
    private final JSONObject params;

    public ParamsSnapshot(JSONObject jSONObject) {
        JSONObject jSONObject2 = new JSONObject();
        InstallUtils.mergeJson(jSONObject2, jSONObject);
        this.params = jSONObject2;
    }

    public JSONObject getParams() {
        return this.params;
    }
}
