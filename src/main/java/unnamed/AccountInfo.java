/*
 * Result of an account info request. isLogin starts out equal to the success flag given to the
 * constructor, and the caller fills the other fields.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Result of the account info request; its session is the user read from the response.
 */
public class AccountInfo extends UserInfoEvent {
    public boolean isLogin;
    public long userId;
    public String token;
    public String errorName;
    public JSONObject extraJson;

    public AccountInfo(boolean success, int code) {
        super(success, code);
        isLogin = success;
    }
}
