package unnamed;

import com.bytedance.bdinstall.O000OO;

import org.json.JSONObject;

/**
 * Handles a JSON object; the boolean return reports the outcome.
 */
public interface JsonHandler {
    boolean handle(JSONObject jSONObject, O000OO serverConfig, IdProvider3 idProvider3);
}
