/*
 * Parses a passport response into user fields. The constructor picks which JSON object holds them,
 * and parseJson copies the scalar fields and builds two indexes of bound platforms from the
 * connects array. The fields stay at their defaults until parseJson runs, while the avatar and
 * platform id are read from the JSON on every call.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user a passport response names: ids, session key, contact fields and bound platforms. The raw
 * response is kept; its "data" object holds the user fields.
 */
public class AccountSession {
    public long userId;
    public int odinUserType;
    public boolean newUser;
    public String sessionKey;
    public String secUserId;
    public String userMobile;
    public String userEmail;
    public boolean hasPassword;
    public int countryCode;
    public boolean visitorAccount;
    public boolean kidsMode;
    public String loginKey;
    /** Platform name → (platform app id → binding). */
    public final Map<String, Map<String, AccountPlatform>> platformsByName = new HashMap<>();
    /** Platform name → its latest binding. */
    public final Map<String, AccountPlatform> latestPlatforms = new HashMap<>();
    private JSONObject rawJson;
    private JSONObject data;

    public AccountSession() {
    }

    public AccountSession(JSONObject response) {
        this(response, null);
    }

    public AccountSession(JSONObject response, JSONObject data) {
        rawJson = response;
        // Precedence is an explicit data object, then the response's "data", then null; a response
        // without "data" leaves data null, so getJson falls back to the whole response.
        this.data = data != null ? data : response == null ? null : response.optJSONObject("data");
    }

    /** The user fields (the response's data, or the response itself when it has none). */
    public JSONObject getJson() {
        // Never returns null; with neither object set it gives a fresh empty object, so every
        // field parses to its default.
        return data != null ? data : rawJson != null ? rawJson : new JSONObject();
    }

    /**
     * The maps are not cleared first, so parsing again adds to the entries left by an earlier
     * parse.
     */
    public void parseJson() throws Exception {
        JSONObject json = getJson();
        userId = json.optLong("user_id");
        odinUserType = json.optInt("odin_user_type");
        // Accepts both a boolean and a numeric flag: optBoolean gives false for the number 1, so
        // the optInt test catches that form.
        newUser = json.optBoolean("new_user") || json.optInt("new_user") != 0;
        sessionKey = json.optString("session_key");
        secUserId = json.optString("sec_user_id");
        userMobile = json.optString("mobile");
        userEmail = json.optString("email");
        // Any non-zero number counts as having a password.
        hasPassword = json.optInt("has_password") != 0;
        countryCode = json.optInt("country_code");
        visitorAccount = json.optBoolean("is_visitor_account");
        kidsMode = json.optBoolean("is_kids_mode");
        JSONArray connects = json.optJSONArray("connects");
        // A missing connects array skips the loop; an element that is not an object makes
        // getJSONObject throw out of parseJson.
        for (int i = 0; connects != null && i < connects.length(); i++) {
            JSONObject c = connects.getJSONObject(i);
            AccountPlatform p = new AccountPlatform(c.optString("platform"));
            p.login = true;
            p.platformId = c.optLong("platform_app_id");
            p.nickname = c.optString("platform_screen_name");
            p.avatar = c.optString("profile_image_url");
            p.platformUid = c.optString("platform_uid");
            p.secPlatformUid = c.optString("sec_platform_uid");
            p.expire = c.optLong("expired_time");
            p.expireIn = c.optLong("expires_in");
            p.userId = c.optLong("user_id");
            p.modifyTime = c.optLong("modify_time");
            // A later entry with the same platform name replaces an earlier one, so the last one
            // in the array is kept.
            latestPlatforms.put(p.name, p);
            Map<String, AccountPlatform> byApp = platformsByName.get(p.name);
            if (byApp == null) {
                byApp = new HashMap<>();
                platformsByName.put(p.name, byApp);
            }
            // Keyed by the app id as text: an absent id gives the key "0", and a duplicate id
            // overwrites the earlier binding.
            byApp.put(String.valueOf(p.platformId), p);
        }
    }

    public long getUserId() {
        return userId;
    }

    public int getOdinUserType() {
        return odinUserType;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public Map<String, AccountPlatform> getPlatforms() {
        // Returns the live map, not a copy, so a caller's changes show up here.
        return latestPlatforms;
    }

    public Map<String, Map<String, AccountPlatform>> getPlatformsByName() {
        return platformsByName;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public String getAvatar() {
        // Read from the JSON on each call; "" when the field is absent.
        return getJson().optString("avatar_url");
    }

    public long getPlatformId() {
        return getJson().optLong("platform_app_id");
    }

    public JSONObject getData() {
        return data;
    }
}
