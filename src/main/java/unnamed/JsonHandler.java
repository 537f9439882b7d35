/*
 * Processes a JSON object using a ServerConfig and IdProvider3, returning a boolean.
 */
package unnamed;

import com.bytedance.bdinstall.ServerConfig;

import org.json.JSONObject;

public interface JsonHandler {
    boolean handle(JSONObject jSONObject, ServerConfig serverConfig, IdProvider3 idProvider3);
}
