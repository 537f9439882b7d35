/*
 * Lets a handler act on a failed request's error code, params and body; its listener later reports
 * the result, whether to retry, and extra params.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

/**
 * Takes over a failed account request (e.g. to verify the user), then says whether to retry it.
 */
public interface ResponseInterceptor {
    boolean intercept(int errorCode, Map<String, String> params, JSONObject response, Listener listener);

    interface Listener {
        void onComplete(boolean result, boolean retry, Map<String, String> extraParam);
    }
}
