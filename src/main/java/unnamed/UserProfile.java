/*
 * Full user profile read from the session JSON. parseJson first runs the ProfileBase parse, then
 * applyJson fills these fields. Factory builds and parses in one step, so callers get a populated
 * object. Missing keys fall back to the optX defaults (0, false, "" or null), except
 * share_to_repost, which defaults to -1.
 */
package unnamed;

import org.json.JSONObject;

public class UserProfile extends ProfileBase {

    public boolean userVerified;
    public int gender;

    public String verifiedContent;

    public int canBeFoundByPhone;
    public int shareToRepost;

    public int privacyFlags;

    public boolean isGenerated;

    public boolean hasPassword;

    public long mediaId;

    public String mediaAvatarUrl;

    public long mediaRecordId;

    public String mediaName;

    public int isBlocked;

    public int isBlocking;

    public String birthday;

    public String area;

    public String industry;

    public String screenName;

    public int followersCount;

    public int followingsCount;

    public String userAuthInfo;

    public String userDecoration;
    public int visitCountRecent;

    public String bgImgUrl;

    public int privacyExtend;

    public boolean isRecommendAllowed;

    public String recommendHintMessage;

    public boolean isToutiao;

    public int appId;

    public JSONObject expendAttrs;



    /**
     * Stays 0 unless a media object supplies display_app_ocr_entrance.
     */
    public int displayAppOcrEntrance= 0;



    public UserProfile() {
        super();
    }

    public UserProfile(JSONObject jsonObject) {
        super(jsonObject);
    }

    public UserProfile(JSONObject jsonObject, JSONObject requestJson) {
        super(jsonObject, requestJson);
    }

    @Override
    public void parseJson() throws Exception {
        super.parseJson();

        applyJson(this, getJson());
    }

    /**
     * Every non-media field is overwritten, with defaults where keys are absent, so applying it to
     * an existing profile resets anything the JSON omits.
     */
    public static void applyJson(UserProfile userProfile, JSONObject jsonObject) throws Exception {
        userProfile.canBeFoundByPhone = jsonObject.optInt("can_be_found_by_phone");
        userProfile.shareToRepost = jsonObject.optInt("share_to_repost", -1);

        // Keeps only the lowest bit of user_privacy_extend: 6 gives 0 and 7 gives 1. privacyExtend
        // keeps the whole value.
        userProfile.privacyFlags = jsonObject.optInt("user_privacy_extend") & 0x1;
        userProfile.privacyExtend = jsonObject.optInt("user_privacy_extend");
        userProfile.gender = jsonObject.optInt("gender");
        userProfile.screenName = jsonObject.optString("screen_name");
        userProfile.verifiedContent = jsonObject.optString("verified_content");
        userProfile.isGenerated = jsonObject.optBoolean("is_generated");
        userProfile.userVerified = jsonObject.optBoolean("user_verified");
        // Any non-zero int counts as true; a missing key gives 0 and so false.
        userProfile.isRecommendAllowed = jsonObject.optInt("is_recommend_allowed") != 0;
        userProfile.recommendHintMessage = jsonObject.optString("recommend_hint_message");
        userProfile.userDecoration = jsonObject.optString("user_decoration");
        userProfile.userAuthInfo = jsonObject.optString("user_auth_info");
        userProfile.birthday = jsonObject.optString("birthday");
        userProfile.area = jsonObject.optString("area");
        userProfile.industry = jsonObject.optString("industry");
        userProfile.isBlocked = jsonObject.optInt("is_blocked");
        userProfile.isBlocking = jsonObject.optInt("is_blocking");
        userProfile.isToutiao = jsonObject.optBoolean("is_toutiao");
        userProfile.hasPassword = jsonObject.optInt("has_password") != 0;

        // Media fields change only when a "media" object is present; otherwise they keep their
        // earlier values.
        JSONObject mediaJSON = jsonObject.optJSONObject("media");
        if (mediaJSON != null) {
            userProfile.mediaAvatarUrl = mediaJSON.optString("avatar_url");
            userProfile.mediaRecordId = mediaJSON.optLong("id");
            userProfile.mediaName = mediaJSON.optString("name");
            userProfile.displayAppOcrEntrance = mediaJSON.optInt("display_app_ocr_entrance", 0);
        }


        userProfile.followingsCount = jsonObject.optInt("followings_count");
        userProfile.followersCount = jsonObject.optInt("followers_count");
        userProfile.visitCountRecent = jsonObject.optInt("visit_count_recent");
        // media_id is read from the top level, separately from the id inside the media object
        // stored in mediaRecordId.
        userProfile.mediaId = jsonObject.optLong("media_id");
        userProfile.bgImgUrl = jsonObject.optString("bg_img_url");
        userProfile.appId = jsonObject.optInt("app_id");

        // Null when the key is absent or its value is not a JSON object.
        userProfile.expendAttrs = jsonObject.optJSONObject("expend_attrs");
    }

    /**
     * Each create call returns a profile already parsed; a parse failure propagates as an
     * exception instead of returning a half-filled object.
     */
    public static class Factory {
        public UserProfile create(JSONObject jsonObject) throws Exception {
            UserProfile userProfile = new UserProfile(jsonObject);
            userProfile.parseJson();
            return userProfile;
        }

        public UserProfile create(JSONObject json, JSONObject jsonRequest) throws Exception {
            UserProfile userProfile = new UserProfile(json, jsonRequest);
            userProfile.parseJson();
            return userProfile;
        }
    }

}
