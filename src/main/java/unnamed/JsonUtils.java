/*
 * Puts a value into a JSONObject, ignoring a null object and printing rather than throwing any
 * JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static void putSafely(JSONObject json, String name, Object value) {
        if (json != null) {
            try {
                json.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
