/*
 * Static readers of passport replies: user parsing goes to a new UserProfile.Factory on each call,
 * and the fill methods copy error fields onto result objects.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Reads passport responses: the user of a login or info reply, and the error fields of a failed one.
 */
public final class ResponseParser {
    private ResponseParser() {
    }

    public static final class UserInfoParser {
        public static UserProfile parse(JSONObject response) throws Exception {
            return new UserProfile.Factory().create(response);
        }

        public static UserProfile parse(JSONObject response, JSONObject data) throws Exception {
            return new UserProfile.Factory().create(response, data);
        }
    }

    /** Error code, description and captcha of a failed login. */
    public static void fillLoginResult(ApiResponse3 result, JSONObject data) {
        // error_code wins, then code, then 0; e.g. {"code":7} gives 7.
        result.errorCode = data.optInt("error_code", data.optInt("code"));
        result.message = data.optString("description");
        // The same description fills both message and errorDescription; missing fields become
        // empty strings.
        result.errorDescription = result.message;
        result.ticket = data.optString("captcha");
    }

    public static void fillSessionInfo(SessionInfo info, JSONObject data, JSONObject response) {
        // Uses the same error code fallback as for logins.
        info.errorCode = data.optInt("error_code", data.optInt("code"));
        info.errorMessage = data.optString("description");
    }
}
