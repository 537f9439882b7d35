/*
 * Turns an account call's outcome, or an API error, into a JSON event and hands it to the session
 * callback of AppContext's bridge host. Any exception while building is printed and swallowed, so
 * reporting never throws to the caller.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Reports account calls and their failures to the host app's session callback.
 */
public final class ApiRequestHelper {
    private ApiRequestHelper() {
    }

    public static void sendRequest(String event, String platform, String extra, BaseResult result, Callback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("platform", platform);
            // org.json removes a key put with null, so a null extra is left out of the event.
            json.put("extra", extra);
            json.put("status", result.success ? "success" : "fail");
            json.put("error_code", result.errorCode);
            json.put("error_msg", result.errorMsg);
            json.put("has_callback", callback != null);
            report(event, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportApiError(String url, Throwable error, int errorCode, String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("error_code", errorCode);
            // The throwable's text wins over the message when both are given.
            json.put("error_msg", error != null ? error.toString() : message);
            report("passport_api_error", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void report(String event, JSONObject json) {
        SessionCallback callback = AppContext.getInstance().getSessionCallback();
        // Without a session callback the event is dropped.
        if (callback != null) {
            callback.onEvent(event, json);
        }
    }
}
