/*
 * Returns the user id from a JSON object or an event only when the key is USER_ID, and the
 * supplied default otherwise. A JSON object that lacks user_id yields "0", not the default.
 */
package unnamed;

import org.json.JSONObject;

public class UserIdResolver {

    public static String getUserId(ParamKey paramKey, JSONObject item, String def) {
        String userId = def;
        if (item != null && paramKey != null) {
            if (paramKey == ParamKey.USER_ID) {
                userId = item.optString("user_id", "0");
            }
        }
        return userId;
    }

    public static String getUserId(ParamKey paramKey, BaseEvent item, String def) {
        String userId = def;
        if (item != null && paramKey != null) {
            if (paramKey == ParamKey.USER_ID) {
                userId = String.valueOf(item.userId);
            }
        }
        return userId;
    }


}
