/*
 * Holder for account fields, with a factory that fills one from a JSON object. fromJson walks
 * every key, reads each value as a string and routes the recognized keys to setters, ignoring the
 * rest. The numeric active code sets two flags: 1 marks the cellphone active, 2 the email, and 3
 * both.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 {
    private String avatarUrl;
    /**
     * Most string fields default to empty, but avatarUrl, token and uid stay null when the JSON
     * lacks them; fromJson never sets token or signature.
     */
    private String cellphone = "";
    private boolean cellphoneActive = false;
    private String email = "";
    private boolean emailActive = false;
    private String nickname = "";
    private String signature = "";
    private String token;
    private String uid;

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellphone() {
        return this.cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getUid() {
        return this.uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setEmailActive(boolean active) {
        this.emailActive = active;
    }

    public void setCellphoneActive(boolean active) {
        this.cellphoneActive = active;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static UserInfo2 fromJson(JSONObject json) {
        String activeKey = "active";
        UserInfo2 userInfo = new UserInfo2();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // getString turns non-string values into text, so a numeric active such as 3
                // arrives as "3" before being parsed.
                String string = json.getString(key);
                if (key.equals("cellphone")) {
                    userInfo.setCellphone(string);
                } else if (key.equals("email")) {
                    userInfo.setEmail(string);
                } else if (key.equals("uid")) {
                    userInfo.setUid(string);
                } else if (key.equals("nickname")) {
                    userInfo.setNickname(string);
                } else if (key.equals(activeKey)) {
                    // Non-numeric text makes Integer.valueOf throw NumberFormatException, which is
                    // not a JSONException, so the catch below does not handle it and it leaves
                    // fromJson.
                    int intValue = Integer.valueOf(string).intValue();
                    switch (intValue) {
                        case 1:
                            userInfo.setCellphoneActive(true);
                            break;
                        case 2:
                            userInfo.setEmailActive(true);
                            break;
                        case 3:
                            userInfo.setCellphoneActive(true);
                            userInfo.setEmailActive(true);
                            break;
                        // Any other code, e.g. 0, leaves both flags at their false defaults.
                        default:
                            break;
                    }
                } else if (key.equals("avatar_url")) {
                    userInfo.setAvatarUrl(string);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException on any key discards the partly filled object, so callers get
                // null rather than partial data.
                return null;
            }
        }
        return userInfo;
    }
}
