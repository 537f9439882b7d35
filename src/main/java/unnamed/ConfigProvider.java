/*
 * Lets configuration from JSON or a parameter map replace service instances through resolve.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public interface ConfigProvider {

    boolean isEnabled();

    void applyJson(JSONObject json);

    void applyParams(Map<String, String> params);

    <T> T resolve(Class<T> clz, T original);

    void reset();
}
