/*
 * Adds the server message, description, signed-in session and raw response JSON to BaseResult; the
 * constructor sets only success and code.
 */
package unnamed;

import org.json.JSONObject;

/** The outcome of signing in an account whose cancellation was pending; message is the server's text. */
public class CancelRequestResult extends BaseResult {
    public String message;
    public String description;
    public AccountSession userInfo;
    public JSONObject resultJson;

    public CancelRequestResult(boolean success, int code) {
        super(success, code);
    }
}
