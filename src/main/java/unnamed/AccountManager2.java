/*
 * Keeps the signed-in account's state in memory, mirrors it to a private SharedPreferences file,
 * and tells listeners when it changes. A single instance, built by getInstance, reads its fields
 * at construction through loadData; updateUserInfo and logout change them and call persistAll to
 * write them back with the platform data. Third-party platforms live in three places: the
 * bindPlatforms array keyed by name, the session's per-name maps keyed by app id, and preference
 * entries tracked by a saved id set. Results arrive as events through a static handler list or as
 * main-looper messages, where message 1000 also drives a periodic refresh poll.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.sdk.account.ApiCallback;
import com.ss.android.LogUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountManager2 implements WeakHandler.IHandler, AccountService {
    static final AccountPlatform mobilePlatform = new AccountPlatform("mobile");
    static final AccountPlatform emailPlatform = new AccountPlatform("email");
    static final AccountPlatform googlePlatform = new AccountPlatform("google");
    static final AccountPlatform facebookPlatform = new AccountPlatform("facebook");
    static final AccountPlatform twitterPlatform = new AccountPlatform("twitter");
    static final AccountPlatform instagramPlatform = new AccountPlatform("instagram");
    static final AccountPlatform linePlatform = new AccountPlatform("line");
    static final AccountPlatform kakaotalkPlatform = new AccountPlatform("kakaotalk");
    static final AccountPlatform vkPlatform = new AccountPlatform("vk");
    static final AccountPlatform tiktokPlatform = new AccountPlatform("tiktok");
    /**
     * These fixed records become bindPlatforms, so the same objects are changed in place by
     * loading, syncing, merging and reset.
     */
    public static AccountPlatform[] allPlatforms = {mobilePlatform, emailPlatform, googlePlatform,
            facebookPlatform, twitterPlatform, instagramPlatform, linePlatform, kakaotalkPlatform, vkPlatform,
            tiktokPlatform};
    /**
     * Static, so it is shared across instances; the constructor appends the three result handlers,
     * and dispatchEvent calls them in insertion order.
     */
    private static List<EventListener> listeners = new ArrayList<>();
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile AccountManager2 instance;
    /**
     * Current profile: built from stored fields in loadData, replaced by updateUserInfo on a
     * positive user id, and set to null when that method logs out.
     */
    AccountSession session;
    SharedPreferences preferences;
    Context appContext;
    private String area = "";
    private String avatarUrl = "";
    private String bgImgUrl = "";
    private boolean dataLoaded;
    private String userBirthday = "";
    private String userDescription = "";
    private String userEmail = "";
    private String userIndustry = "";
    private String userMobile = "";
    private String userName = "";
    private String screenName = "";
    private String recommendHintMessage = "";
    private String userDecoration = "";
    private long userId = 0;
    private int odinUserType = 0;
    private String verifiedContent = "";
    private String sessionKey = "";
    private String sessionSign = "";
    private long pgcMediaId = 0;
    private String pgcAvatarUrl = "";
    private String pgcName = "";
    public int followingCount = 0;
    public int followersCount = 0;
    public int visitorsCount = 0;
    public long mediaId;
    public String userAuthInfo = "";
    public int displayOcrEntrance = 0;
    /**
     * Bound to the main looper with this object as callback, so handleMsg runs on the main thread.
     */
    protected final WeakHandler handler;
    protected AccountApi accountApi;
    private int userPrivacyExtend;
    private int userPrivacyExtendValue;
    /**
     * External account listeners; every access in this class is synchronized on this container.
     */
    private com.bytedance.common.utility.collection.WeakContainer<AccountListener> listenerSet;
    /**
     * Same array object as allPlatforms, not a copy, so changes here are visible through the
     * static field too.
     */
    private final AccountPlatform[] bindPlatforms;
    /**
     * Keys of the server data object compared in updateUserInfo; while null that comparison is
     * skipped.
     */
    private List<String> watchedKeys;
    /**
     * Last server JSON; updatePlatformBinding edits its data.connects array, and saveRawJson
     * stores it under raw_json.
     */
    private JSONObject rawJson;
    private boolean isNewUser;
    private boolean isLogin;
    private int userGender;
    private boolean userVerified;
    private boolean isRecommendAllowed;
    private int canBeFoundByPhone;
    private boolean isToutiao;
    private int isBlocking;
    private int isBlocked;
    private boolean userHasPwd;
    private JSONObject expendAttrs;
    private int countryCode;
    private String secUserId;
    /**
     * Loaded from has_update_sec_uids; addUpdatedSecUid replaces it with a fresh copy before
     * adding, never edits it in place.
     */
    private Set<String> updatedSecUids;
    private boolean isVisitorAccount;
    private int canSyncShare;
    private boolean isKidsMode;
    public String multiSids;
    /**
     * What code of the poll message; scheduleNextPoll sends the literal 1000, so the two must
     * match.
     */
    private final int pollMessageWhat = 1000;

    /**
     * Runs once, under the lock in getInstance. preferences must be set before loadData reads from
     * it; a loadData failure is logged and swallowed so construction still finishes and accountApi
     * is still created.
     */
    private AccountManager2(Context context) {
        handler = new WeakHandler(Looper.getMainLooper(), this);
        listenerSet = new com.bytedance.common.utility.collection.WeakContainer<>();
        // The order of these adds is the order in which dispatchEvent calls the handlers.
        listeners.add(new UserInfoResultHandler());
        listeners.add(new LogoutResultHandler());
        listeners.add(new PlatformResultHandler());
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("com.bytedance.sdk.account_setting",
                Context.MODE_PRIVATE);

        dataLoaded = false;
        bindPlatforms = allPlatforms;

        try {
            loadData();
        } catch (Exception e) {
            LogUtils2.e("BDAccountManager", "loadData fail", e);
        }

        accountApi = AccountApiFactory.create(appContext);
    }

    /**
     * 解析单个平台信息
     *
     * @param jsonObject JSONObject
     * @param input      AccountPlatform
     * @return AccountPlatform
     */
    private AccountPlatform readPlatform(JSONObject jsonObject, AccountPlatform input) {
        if (jsonObject == null) return input;

        String platform = jsonObject.optString("mName", "");
        if (TextUtils.isEmpty(platform)) return input;

        AccountPlatform merge = input != null ? input : new AccountPlatform(platform);
        if (!TextUtils.equals(platform, merge.name)) return input;

        if (jsonObject.has("mPlatformId"))
            merge.platformId = jsonObject.optLong("mPlatformId", 0);
        if (jsonObject.has("mNickname"))
            merge.nickname = jsonObject.optString("mNickname", "");
        if (jsonObject.has("mAvatar")) merge.avatar = jsonObject.optString("mAvatar", "");
        if (jsonObject.has("mPlatformUid"))
            merge.platformUid = jsonObject.optString("mPlatformUid", "");
        // mExpire and mExpireIn fall back to the current value, so a present but non-numeric entry
        // keeps what the record had.
        if (jsonObject.has("mExpire"))
            merge.expire = jsonObject.optLong("mExpire", merge.expire);
        if (jsonObject.has("mExpireIn"))
            merge.expireIn = jsonObject.optLong("mExpireIn", merge.expireIn);
        if (jsonObject.has("isLogin"))
            merge.login = jsonObject.optBoolean("isLogin", false);
        if (jsonObject.has("mUserId"))
            merge.userId = jsonObject.optLong("mUserId", 0);
        if (jsonObject.has("mModifyTime"))
            merge.modifyTime = jsonObject.optLong("mModifyTime");
        if (jsonObject.has("mSecPlatformUid"))
            merge.secPlatformUid = jsonObject.optString("mSecPlatformUid");
        if (jsonObject.has("mAccessToken"))
            merge.accessToken = jsonObject.optString("mAccessToken");
        if (jsonObject.has("mOpenId"))
            merge.openId = jsonObject.optString("mOpenId");
        if (jsonObject.has("mScope"))
            merge.scope = jsonObject.optString("mScope");
        return merge;
    }

    /**
     * 序列化单个平台信息
     *
     * @param platform AccountPlatform
     * @return JSONObject
     */
    private JSONObject platformToJson(AccountPlatform platform) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mName", platform.name);
            jsonObject.put("mPlatformId", platform.platformId);
            jsonObject.put("mNickname", platform.nickname);
            jsonObject.put("mAvatar", platform.avatar);
            jsonObject.put("mPlatformUid", platform.platformUid);
            jsonObject.put("mExpire", platform.expire);
            jsonObject.put("mExpireIn", platform.expireIn);
            jsonObject.put("isLogin", platform.login);
            jsonObject.put("mUserId", platform.userId);
            jsonObject.put("mModifyTime", platform.modifyTime);
            jsonObject.put("mSecPlatformUid", platform.secPlatformUid);
            jsonObject.put("mAccessToken", platform.accessToken);
            jsonObject.put("mOpenId", platform.openId);
            jsonObject.put("mScope", platform.scope);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Double-checked locking: the outer check avoids the lock once built, the inner one stops two
     * threads that both saw null from constructing twice. The first caller's context opens the
     * preferences; later contexts only fill appContext if it is null.
     */
    static AccountManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager2.class) {
                if (instance == null) {
                    instance = new AccountManager2(context);
                }
            }
        }

        if (instance.appContext == null) {
            if (context.getApplicationContext() != null) {
                instance.appContext = context.getApplicationContext();
            }
        }
        return instance;
    }

    /**
     * 保存账号的所有平台信息
     */
    private void savePlatforms(SharedPreferences.Editor editor) {
        for (AccountPlatform platform : this.bindPlatforms) {
            if (!isLogin) {
                //账号未登录
                editor.putString("_platform_" + platform.name, "");
            } else {
                //账号已登录
                JSONObject jsonObject = this.platformToJson(platform);
                if (jsonObject != null) {
                    editor.putString("_platform_" + platform.name, jsonObject.toString());
                }
            }
        }
        editor.apply();
    }

    /**
     * 读取账号的第三方平台信息
     */
    private void loadPlatforms(SharedPreferences preferences) {
        // Each login flag is cleared first so a platform with no stored entry stays logged out;
        // readPlatform then fills the same object in place, and its return value is ignored
        // because input is non-null. An exception on one entry is printed and the loop moves on to
        // the next.
        for (int i = 0; i < this.bindPlatforms.length; i++) {
            this.bindPlatforms[i].login = false;
            try {
                AccountPlatform platform = bindPlatforms[i];
                if (!TextUtils.isEmpty(platform.name)) {
                    String store = preferences.getString("_platform_" + platform.name, null);
                    if (!TextUtils.isEmpty(store)) {
                        JSONObject jsonObject = new JSONObject(store);
                        this.readPlatform(jsonObject, platform);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新平台授权信息
     */
    private void updatePlatformInfo(String platform, int platformId, Bundle info) {
        if (TextUtils.isEmpty(platform)
                || platformId == -1
                || info == null
                || info.isEmpty()
                || !isLogin
                || session == null) {
            return;
        }
        String platformAppId = String.valueOf(platformId);
        // platformsByName maps a platform name to a map keyed by the app id as a decimal string;
        // missing levels are created, and a new entry starts logged in for the current user.
        Map<String, AccountPlatform> thirdPlatforms = session.platformsByName.get(platform);
        if (thirdPlatforms == null) {
            thirdPlatforms = new HashMap<>();
            session.platformsByName.put(platform, thirdPlatforms);
        }
        AccountPlatform thirdPlatform = thirdPlatforms.get(platformAppId);
        if (thirdPlatform == null) {
            thirdPlatform = new AccountPlatform(platform);
            thirdPlatform.platformId = platformId;
            thirdPlatform.login = true;
            thirdPlatform.userId = userId;
            thirdPlatforms.put(platformAppId, thirdPlatform);
        }

        // latestPlatforms holds one record per name; on first use it is the same object as the app
        // entry, so each paired assignment below then writes one object twice.
        AccountPlatform latestThirdPlatform = session.latestPlatforms.get(platform);
        if (latestThirdPlatform == null) {
            latestThirdPlatform = thirdPlatform;
            session.latestPlatforms.put(platform, latestThirdPlatform);
        }

        // Only keys present in the bundle are copied. Unbinding passes just access_token as empty
        // and expires_in as 0, so open_id and scopes keep their values.
        if (info.containsKey("access_token")) {
            latestThirdPlatform.accessToken = info.getString("access_token", null);
            thirdPlatform.accessToken = latestThirdPlatform.accessToken;
        }
        if (info.containsKey("expires_in")) {
            latestThirdPlatform.expireIn = info.getLong("expires_in", 0L);
            thirdPlatform.expireIn = latestThirdPlatform.expireIn;
        }
        if (info.containsKey("open_id")) {
            latestThirdPlatform.openId = info.getString("open_id", null);
            thirdPlatform.openId = latestThirdPlatform.openId;
        }
        if (info.containsKey("scopes")) {
            latestThirdPlatform.scope = info.getString("scopes", null);
            thirdPlatform.scope = latestThirdPlatform.scope;
        }
        logBindMap(session.latestPlatforms, "updatePlatformInfo");
        logThirdPlatformEntities(session.platformsByName, "updatePlatformInfo");
        // Copies latestPlatforms onto bindPlatforms; the cast needs that map to be a HashMap at
        // runtime.
        mergePlatforms((HashMap<String, AccountPlatform>) session.latestPlatforms);

        // Persists both the name-keyed entries and the per-app entries with their id set.
        savePlatforms(preferences.edit());
        persistPlatformState();
    }

    /**
     * 更新平台信息：绑定/解绑
     */
    private void updatePlatformBinding(String platform, int platformId, boolean binding) {
        if (TextUtils.isEmpty(platform)
                || platformId == -1
                || !isLogin
                || rawJson == null
                || session == null) {
            return;
        }

        if (binding) {
            AccountPlatform accountPlatform = new AccountPlatform(platform);
            accountPlatform.platformId = platformId;
            try {
                // optJSONObject returns null when data is missing, so the chained call then throws
                // inside the try.
                JSONArray connects = rawJson.optJSONObject("data").optJSONArray("connects");
                int index = 0;
                while (index < connects.length()) {
                    JSONObject aConnect = connects.getJSONObject(index);
                    if (TextUtils.equals(aConnect.optString("platform"), platform)
                            && aConnect.optInt("platform_app_id") == platformId) {
                        // Rebuilds the array without the item and writes it back to both rawJson
                        // and the session; break stops after the first match.
                        connects = WebViewUtils.removeJsonItem(connects, index);
                        rawJson.optJSONObject("data").put("connects", connects);
                        session.setRawJson(rawJson);
                        break;
                    }
                    index++;
                }

                // Replaces the name-keyed entry in the session's platforms map with the fresh
                // record.
                session.getPlatforms().put(platform, accountPlatform);

                Map<String, AccountPlatform> thirdPlatforms =
                        session.getPlatformsByName().get(platform);
                // The record is added to the per-app map only when one already exists for this
                // name; unlike updatePlatformInfo, no map is created here.
                if (thirdPlatforms != null) {
                    thirdPlatforms.put(String.valueOf(platformId), accountPlatform);
                }

                SharedPreferences.Editor editor = preferences.edit();
                saveRawJson(editor);
                savePlatforms(editor);
                persistPlatformState();
            } catch (Exception e) {
                return;
            }
        } else {
            // updatePlatformInfo rejects an empty bundle, so both keys are put; it then writes the
            // empty token and zero expiry.
            Bundle bundle = new Bundle();
            bundle.putString("access_token", "");
            bundle.putLong("expires_in", 0);
            updatePlatformInfo(platform, platformId, bundle);
        }
    }

    /**
     * Debug-only dump of each record between two banner lines; returns at once in release builds
     * or for a null map.
     */
    private void logBindMap(Map<String, AccountPlatform> bindMap, String fromMethod) {
        if (!AppContext.getInstance().isDebug() || bindMap == null) return;

        LogUtils2.d("BDAccountManager", String.format("-------------------- %s: bind map " +
                                                      "entities --------------------",
                fromMethod));
        for (AccountPlatform aBindMapItem : bindMap.values()) {
            LogUtils2.d("BDAccountManager", String.format("%1s: bind map entity = %2s",
                    fromMethod, aBindMapItem));
        }
        LogUtils2.d("BDAccountManager", String.format("-------------------- %s: bind map " +
                                                      "entities --------------------",
                fromMethod));
    }

    /**
     * Every event goes to all three handlers; each handler checks the event type itself and
     * ignores the rest.
     */
    private void dispatchEvent(BaseResult ev) {
        for (EventListener listener : listeners) {
            listener.handleEvent(ev);
        }
    }

    /**
     * Static entry used by the Runnable in AccountManager2$1 to reach the private
     * updatePlatformBinding.
     */
    static void applyPlatformBinding(AccountManager2 manager, String platform, int platformAppId, boolean binding) {
        manager.updatePlatformBinding(platform, platformAppId, binding);
    }

    /**
     * 绑定了的联合登录平台
     *
     * @param session session
     * @return boolean
     */
    private boolean syncPlatforms(AccountSession session) {
        boolean diff = false;
        for (AccountPlatform platform : bindPlatforms) {
            AccountPlatform p = session.getPlatforms().get(platform.name);
            if (p == null) {
                if (platform.login) {
                    // 原来登录平台有数据，新来的没有
                    diff = true;
                }
                platform.reset();
            } else {
                if (!platform.login) {
                    //原来登录平台没有数据，新来的有
                    platform.login = true;
                    diff = true;
                }
                platform.platformId = p.platformId;
                platform.expire = p.expire;
                platform.expireIn = p.expireIn;
                platform.nickname = p.nickname;
                platform.avatar = p.avatar;
                platform.platformUid = p.platformUid;
                platform.userId = p.userId;
                platform.modifyTime = p.modifyTime;
                platform.secPlatformUid = p.secPlatformUid;

            }
        }
        return diff;
    }

    /**
     * Stores an empty string for null; loadData's parse of that throws JSONException and falls
     * back to an empty object.
     */
    private void saveRawJson(SharedPreferences.Editor editor) {
        if (rawJson == null) {
            editor.putString("raw_json", "");
        } else {
            String json = rawJson.toString();
            editor.putString("raw_json", json);
        }
        editor.apply();
    }

    /**
     * Debug-only dump of every per-app record across all platform names.
     */
    private void logThirdPlatformEntities(Map<String, Map<String, AccountPlatform>> platformsByName, String fromMethod) {
        if (!AppContext.getInstance().isDebug() || platformsByName == null) return;

        LogUtils2.d("BDAccountManager", String.format("-------------------- %s: third platform " +
                                                      "entities --------------------",
                fromMethod));
        Collection<Map<String, AccountPlatform>> allThirdPlatforms =
                platformsByName.values();
        for (Map<String, AccountPlatform> thirdPlatforms : allThirdPlatforms) {
            for (AccountPlatform aThirdPlatform : thirdPlatforms.values()) {
                LogUtils2.d("BDAccountManager", String.format("%1s: third platform entity = " +
                                                              "%2s",
                        fromMethod, aThirdPlatform));
            }
        }
        LogUtils2.d("BDAccountManager", String.format("-------------------- %s: third platform " +
                                                      "entities --------------------",
                fromMethod));
    }

    /**
     * Builds a type-1 event whose key AccountEvent.forPlatform makes from the platform name, and
     * sends it through the service's listeners.
     */
    private static void notifyPlatformEvent(AccountService service, String plat) {
        AccountEvent ev = new AccountEvent(1);
        ev.key = AccountEvent.forPlatform(plat);
        service.dispatchToListeners(ev);
    }

    /**
     * Delivers the result to the waiting callback, then detaches it if it has a detachable; with
     * no callback nothing happens.
     */
    private void handlePlatformResult(ResultWrapper wrapped) {
        if (wrapped.callback != null) {
            Callback callback = wrapped.callback;
            callback.deliver(wrapped.result);

            if (callback.detachable != null) {
                callback.detachable.detach();
            }

        }
    }

    /**
     * Type-0 event carrying the new login state, delivered to every registered listener while the
     * container lock is held.
     */
    private void notifyLoginChanged(boolean loggedIn) {
        AccountEvent ev = new AccountEvent(0);
        ev.loggedIn = loggedIn;

        synchronized (listenerSet) {
            for (AccountListener l : listenerSet) {
                l.onAccountEvent(ev);
            }
        }
    }

    /**
     * Default delay is 1000*60*10 = 600000 ms, ten minutes, replaced by the configured timeout
     * when a poll config exists. handleMsg answers the message with requestRefresh, which
     * schedules again, forming the poll loop.
     */
    private void scheduleNextPoll() {
        if (handler != null) {
            long delay = 1000 * 60 * 10;
            if (AppContext.getPollConfig() != null) {
                delay = AppContext.getPollConfig().getTimeoutMillis();
            }
            handler.sendEmptyMessageDelayed(1000, delay);
        }
    }

    /**
     * Type-2 event, always marked logged out, with the code and message from ErrorCache when it
     * holds a pair; otherwise those fields keep their defaults.
     */
    private void notifyAccountStatus() {
        AccountEvent ev = new AccountEvent(2);
        ev.loggedIn = false;

        if (ErrorCache.getInstance() != null) {
            Pair<Integer, String> pair = ErrorCache.getInstance().getErrorPair();
            if (pair != null) {
                ev.errorCode = pair.first;
                ev.errorMessage = pair.second;
            }
        }

        synchronized (listenerSet) {
            for (AccountListener l : listenerSet) {
                l.onAccountEvent(ev);
            }
        }
    }

    /**
     * Runs at most once per instance because of dataLoaded. Reads the stored fields, repairs a
     * contradictory login state, restores platforms, then builds session. buildUserProfile reads
     * bindPlatforms, so loadPlatforms must come first, and loadSavedPlatforms needs the session it
     * fills.
     */
    private void loadData() {
        if (dataLoaded) return;
        dataLoaded = true;
        try {
            // A missing key parses as {}; a stored empty string throws JSONException and also
            // yields an empty object.
            rawJson = new JSONObject(preferences.getString("raw_json", "{}"));
        } catch (JSONException e) {
            rawJson = new JSONObject();
        }
        isLogin = preferences.getBoolean("is_login", false);
        userId = preferences.getLong("user_id", 0L);
        secUserId = preferences.getString("sec_user_id", "");
        odinUserType = preferences.getInt("odin_user_type", 0);
        isNewUser = preferences.getBoolean("is_new_user", false);
        sessionKey = preferences.getString("session_key", "");
        sessionSign = preferences.getString("session_sign", "");
        userName = preferences.getString("user_name", "");
        userGender = preferences.getInt("user_gender", 0);
        screenName = preferences.getString("screen_name", "");
        verifiedContent = preferences.getString("verified_content", "");
        userVerified = preferences.getBoolean("user_verified", false);
        avatarUrl = preferences.getString("avatar_url", "");
        userBirthday = preferences.getString("user_birthday", "");
        area = preferences.getString("area", "");
        userIndustry = preferences.getString("user_industry", "");
        userEmail = preferences.getString("user_email", "");
        userMobile = preferences.getString("user_mobile", "");
        userDecoration = preferences.getString("user_decoration", "");
        userDescription = preferences.getString("user_description", "");
        isRecommendAllowed = preferences.getBoolean("is_recommend_allowed", false);
        recommendHintMessage = preferences.getString("recommend_hint_message", "");
        isBlocked = preferences.getInt("is_blocked", 0);
        isBlocking = preferences.getInt("is_blocking", 0);
        isToutiao = preferences.getBoolean("is_toutiao", false);
        userHasPwd = preferences.getBoolean("user_has_pwd", false);
        countryCode = preferences.getInt("country_code", 0);
        pgcMediaId = preferences.getLong("pgc_mediaid", 0L);
        pgcAvatarUrl = preferences.getString("pgc_avatar_url", "");
        pgcName = preferences.getString("pgc_name", "");
        // Unlike most fields, can_be_found_by_phone defaults to 1 when absent.
        canBeFoundByPhone = preferences.getInt("can_be_found_by_phone", 1);
        canSyncShare = preferences.getInt("can_sync_share", 0);
        userPrivacyExtend = preferences.getInt("user_privacy_extend", 0);
        userPrivacyExtendValue = preferences.getInt("user_privacy_extend_value", 2147483646);
        bgImgUrl = preferences.getString("bg_img_url", "");
        multiSids = preferences.getString("multi_sids", "");

        followingCount = preferences.getInt("following_count", 0);
        followersCount = preferences.getInt("followers_count", 0);
        visitorsCount = preferences.getInt("visitors_count", 0);

        mediaId = preferences.getLong("media_id", 0L);
        bgImgUrl = preferences.getString("bg_img_url", "");
        displayOcrEntrance = preferences.getInt("display_ocr_entrance", 0);
        userAuthInfo = preferences.getString("user_auth_info", "");
        isVisitorAccount = preferences.getBoolean("is_visitor_account", false);
        // The returned set belongs to SharedPreferences; addUpdatedSecUid copies it before adding.
        updatedSecUids = preferences.getStringSet("has_update_sec_uids", new HashSet<String
                >());
        isKidsMode = preferences.getBoolean("is_kids_mode", false);

        // Stored flags can disagree: logged in with id 0 becomes fully logged out, and logged out
        // with id 42 stays logged out but drops the id, odin type and sec uid.
        if (isLogin && userId <= 0) {
            isLogin = false;
            userId = 0;
            odinUserType = 0;
            secUserId = "";
        } else if (!isLogin && userId > 0) {
            userId = 0;
            odinUserType = 0;
            secUserId = "";
        }

        loadPlatforms(preferences);

        // After the repair above a positive id implies logged in, so the stored session is
        // reported to the session callback at startup.
        if (userId > 0) {
            reportUserSession(userId, sessionKey);
        }
        try {
            expendAttrs = new JSONObject(preferences.getString("expend_attrs", "{}"));
        } catch (JSONException e) {
            expendAttrs = new JSONObject();
        }

        session = buildUserProfile();
        loadSavedPlatforms();

        if (session != null) {
            logBindMap(session.getPlatforms(), "loadData");
            logThirdPlatformEntities(session.getPlatformsByName(), "loadData");
        }
    }

    /**
     * Rebuilds the session's per-app maps from the ids saved by persistPlatformState: each id's
     * key holds one record, which readPlatform builds fresh and which is filed under its name and
     * its app id. Empty entries and entries without mName are skipped; an exception on any entry
     * ends the loop for the entries after it.
     */
    private void loadSavedPlatforms() {
        if (session == null) return;

        Set<String> ids = preferences.getStringSet("store_key_saved_platform_app_id", null);
        if (ids == null) return;

        try {
            for (String aId : ids) {
                String store = preferences.getString(this.platformKey(aId), null);
                if (TextUtils.isEmpty(store)) continue;

                JSONObject jsonObject = new JSONObject(store);
                AccountPlatform aPlatform = this.readPlatform(jsonObject, null);
                if (aPlatform == null) continue;

                Map<String, AccountPlatform> thirdPlatforms = session.platformsByName.get(aPlatform.name);
                if (thirdPlatforms == null) {
                    thirdPlatforms = new HashMap<>();
                    session.platformsByName.put(aPlatform.name, thirdPlatforms);
                }
                thirdPlatforms.put(String.valueOf(aPlatform.platformId), aPlatform);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Syncs per-app preference entries with the session in two passes. Pass one deletes stored
     * keys that are empty, whose name has no per-app map, or whose app id is absent or logged out
     * there. Pass two writes each logged-in per-app record and replaces the id set with exactly
     * those ids. Example: stored ids {"7"} with google {"7": logged out} removes _platform_7 and
     * saves an empty set.
     */
    private void persistPlatformState() {
        if (session == null) return;

        SharedPreferences.Editor editor = preferences.edit();

        //一、持久化内存中登录了的平台
        Set<String> ids = preferences.getStringSet("store_key_saved_platform_app_id", null);
        if (ids != null) {
            //1、遍历已持久化的平台
            for (String aId : ids) {
                String store = preferences.getString(this.platformKey(aId), null);
                //1.1 存在脏数据，移除
                if (TextUtils.isEmpty(store)) {
                    editor.remove(this.platformKey(aId));
                    continue;
                }
                try {
                    // If this parse throws, pass one leaves the entry in place; pass two still
                    // leaves its id out unless it is logged in.
                    String platformName = new JSONObject(store).optString("mName");
                    Map<String, AccountPlatform> thirdPlatforms = session.getPlatformsByName()
                            .get(platformName);

                    //1.2 存在脏数据，移除
                    if (thirdPlatforms == null || thirdPlatforms.isEmpty()) {
                        editor.remove(this.platformKey(aId));
                        continue;
                    }
                    // Per-app maps are keyed by the app id string, the same string that was saved
                    // as the id.
                    AccountPlatform aPlatform = thirdPlatforms.get(aId);
                    //1.3 存在脏数据，移除
                    if (aPlatform == null || aPlatform.login == false) {
                        editor.remove(this.platformKey(aId));
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2、持久化当前已登录的联合平台
        Set<String> newIds = new HashSet<>();
        for (Map<String, AccountPlatform> thirdPlatforms : session.platformsByName.values()) {

            if (thirdPlatforms == null || thirdPlatforms.isEmpty()) continue;
            for (String aId : thirdPlatforms.keySet()) {

                AccountPlatform aPlatform = thirdPlatforms.get(aId);
                if (aPlatform == null || !aPlatform.login) continue;

                JSONObject jsonObject = this.platformToJson(aPlatform);
                if (jsonObject == null) continue;
                newIds.add(aId);
                editor.putString(this.platformKey(aId), jsonObject.toString());
            }
        }

        //二、更新持久化的所有已登录平台标识
        editor.putStringSet("store_key_saved_platform_app_id", newIds);
        editor.apply();
    }

    @Override
    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Hands the user id and session key to the app's session callback when one is registered; any
     * exception from it is printed and swallowed so account updates go on.
     */
    void reportUserSession(long user, String session) {
        try {
            SessionCallback callback = AppContext.getInstance().getSessionCallback();

            if (callback != null) {
                callback.onUserChanged(user, session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestRefresh(String from) {
        if (!isLogin()) {
            scheduleNextPoll();
            return;
        }
        if (accountApi != null) {
            accountApi.refresh(from, new ApiCallback<AccountInfo>() {
                @Override
                public void onSuccess(AccountInfo apiResponse) {
                    scheduleNextPoll();
                }

                @Override
                public void onError(AccountInfo apiResponse, int errorCode) {
                    scheduleNextPoll();
                }
            });
        }
    }

    /**
     * Overwrites every bind platform from a name-keyed map: one absent from the map is reset, one
     * present is marked logged in and takes the map record's fields, tokens included but not
     * secPlatformUid. A null or empty map returns before anything is touched, so bindPlatforms
     * keep their state.
     */
    public void mergePlatforms(HashMap<String, AccountPlatform> thirdPlatforms) {

        if (thirdPlatforms == null || thirdPlatforms.isEmpty()) return;

        for (AccountPlatform bindPlatform : this.bindPlatforms) {

            bindPlatform.login = false;
            AccountPlatform thirdPlatform = thirdPlatforms.get(bindPlatform.name);
            if (thirdPlatform == null) {
                //被合并的登录平台没有较新的平台信息
                bindPlatform.reset();
            } else { //被合并的登录平台有较新的平台信息

                //原来登录平台没有数据，新来的有
                if (!bindPlatform.login) {
                    bindPlatform.login = true;
                }

                bindPlatform.platformId = thirdPlatform.platformId;
                bindPlatform.expire = thirdPlatform.expire;
                bindPlatform.expireIn = thirdPlatform.expireIn;
                bindPlatform.nickname = thirdPlatform.nickname;
                bindPlatform.avatar = thirdPlatform.avatar;
                bindPlatform.platformUid = thirdPlatform.platformUid;
                bindPlatform.userId = thirdPlatform.userId;
                bindPlatform.modifyTime = thirdPlatform.modifyTime;
                bindPlatform.accessToken = thirdPlatform.accessToken;
                bindPlatform.openId = thirdPlatform.openId;
                bindPlatform.scope = thirdPlatform.scope;
            }
        }
    }

    @Override
    public void dispatchToListeners(AccountEvent ev) {
        synchronized (this.listenerSet) {
            Iterator<AccountListener> accountListenerIterator =
                    this.listenerSet.iterator();

            while (true) {
                if (!accountListenerIterator.hasNext()) {
                    return;
                }

                AccountListener l = accountListenerIterator.next();
                if (l != null) {
                    l.onAccountEvent(ev);
                }
            }
        }
    }

    @Override
    public void addListener(AccountListener listener) {
        synchronized (listenerSet) {
            listenerSet.add(listener);
        }
    }

    /**
     * Runs the three event handlers first, which update stored platform state, then hands the
     * result to the caller's callback; a null result does neither.
     */
    public void handleBindResult(ResultWrapper wrapped) {
        if (wrapped.result != null) {
            dispatchEvent(wrapped.result);
            handlePlatformResult(wrapped);
        }
    }

    @Override
    public void updateUserInfo(AccountSession info, boolean fromAccountApi) {
        if (info == null) return;

        long uid = info.getUserId();
        int odinUserType = info.getOdinUserType();
        boolean modified = false;
        boolean userChanged = false;
        boolean loggedIn = false;
        // A zero odin type never overwrites the stored one; this runs before the id check, so it
        // can mark modified even when nobody is logged in.
        if (odinUserType != 0 && odinUserType != this.odinUserType) {
            this.odinUserType = odinUserType;
            modified = true;
        }

        // Logout path: clears identity, profile, rawJson, expendAttrs and session and resets every
        // bind platform. If already logged out nothing here changes.
        if (uid <= 0) {
            if (isLogin) {
                isNewUser = false;
                isLogin = false;
                userId = 0;
                secUserId = "";
                this.odinUserType = 0;

                userName = "";
                userGender = 0;
                screenName = "";
                verifiedContent = "";
                avatarUrl = "";
                userBirthday = "";
                area = "";
                userIndustry = "";
                userDecoration = "";
                userDescription = "";
                userVerified = false;
                isRecommendAllowed = false;
                sessionKey = "";
                sessionSign = "";
                userEmail = "";
                userMobile = "";
                countryCode = 0;

                followingCount = 0;
                followersCount = 0;
                visitorsCount = 0;

                isBlocked = 0;
                isBlocking = 0;
                isToutiao = false;
                userHasPwd = false;

                mediaId = 0;
                bgImgUrl = "";
                displayOcrEntrance = 0;
                pgcAvatarUrl = "";
                pgcMediaId = 0;
                pgcName = "";
                userAuthInfo = "";
                isVisitorAccount = false;

                rawJson = null;
                expendAttrs = null;
                this.session = null;

                for (AccountPlatform platform : bindPlatforms) {
                    platform.reset();
                }

                modified = true;
                userChanged = true;
            }
        } else {
            // The session object is replaced on every positive id, even when no field differs.
            this.session = info;
            if (!isLogin) {
                isLogin = true;
                // Cookies are synced only on the change from logged out to logged in.
                WebViewUtils.syncCookies();
                modified = true;
            }

            // isNewUser is only ever set here, never cleared, until a logout.
            if (info.newUser) {
                isNewUser = true;
            }

            if (userId != uid) {
                userId = uid;
                modified = true;
                userChanged = true;
            }

            // A changed sec uid is also passed to AccountManager3 with the user id as a string.
            if (!StringUtils.equals(secUserId, info.secUserId)) {
                secUserId = info.secUserId;
                AccountManager3.updateSecUid(appContext,
                        "" + info.getUserId(),
                        info.secUserId, null);
                modified = true;
            }

            if (!StringUtils.equals(sessionKey, info.getSessionKey())) {
                sessionKey = info.getSessionKey();
                modified = true;
                userChanged = true;
            }

            if (!StringUtils.equals(userMobile, info.getUserMobile())) {
                userMobile = info.getUserMobile();
                modified = true;
            }

            if (!StringUtils.equals(userEmail, info.getUserEmail())) {
                userEmail = info.getUserEmail();
                modified = true;
            }

            if (userHasPwd != info.hasPassword) {
                userHasPwd = info.hasPassword;
                modified = true;
            }

            if (countryCode != info.countryCode) {
                countryCode = info.countryCode;
                modified = true;
            }

            if (isVisitorAccount != info.visitorAccount) {
                isVisitorAccount = info.visitorAccount;
                modified = true;
            }

            if (isKidsMode != info.kidsMode) {
                isKidsMode = info.kidsMode;
                modified = true;
            }

            //联合登录平台是否有更新
            boolean platformsChangded = syncPlatforms(info);
            if (platformsChangded) {
                modified = true;
            }

            // Watched keys are compared before rawJson is replaced below; assigning rawJson first
            // would compare the new data with itself.
            if (rawJson != null && info.getData() != null) {
                JSONObject oldData = rawJson.optJSONObject("data");
                JSONObject returnData = info.getData();
                if (watchedKeys != null && oldData != null && returnData != null) {
                    for (String key : watchedKeys) {
                        if (!WebViewUtils.jsonEquals(oldData.opt(key), returnData.opt(key))) {
                            modified = true;
                            break;
                        }
                    }
                }
            }

            rawJson = info.getRawJson();

            // The fields below exist only on UserProfile; a plain session updates just the common
            // fields above.
            if (info instanceof UserProfile) {
                UserProfile up = (UserProfile) info;
                if (!StringUtils.equals(userName, up.userName)) {
                    userName = up.userName;
                    modified = true;
                }

                if (!StringUtils.equals(screenName, up.screenName)) {
                    screenName = up.screenName;
                    modified = true;
                }

                if (!StringUtils.equals(verifiedContent, up.verifiedContent)) {
                    verifiedContent = up.verifiedContent;
                    modified = true;
                }

                if (userGender != up.gender) {
                    userGender = up.gender;
                    modified = true;
                }

                if (!StringUtils.equals(userDescription, up.description)) {
                    userDescription = up.description;
                    modified = true;
                }

                if (!StringUtils.equals(avatarUrl, up.avatarUrl)) {
                    avatarUrl = up.avatarUrl;
                    modified = true;
                }

                if (userVerified != up.userVerified) {
                    userVerified = up.userVerified;
                    modified = true;
                }

                if (!StringUtils.equals(userBirthday, up.birthday)) {
                    userBirthday = up.birthday;
                    modified = true;
                }

                if (!StringUtils.equals(area, up.area)) {
                    area = up.area;
                    modified = true;
                }

                if (!StringUtils.equals(userIndustry, up.industry)) {
                    userIndustry = up.industry;
                    modified = true;
                }

                if (isToutiao != up.isToutiao) {
                    isToutiao = up.isToutiao;
                    modified = true;
                }

                if (isBlocking != up.isBlocking) {
                    isBlocking = up.isBlocking;
                    modified = true;
                }

                if (isBlocked != up.isBlocked) {
                    isBlocked = up.isBlocked;
                    modified = true;
                }

                if (isRecommendAllowed != up.isRecommendAllowed) {
                    isRecommendAllowed = up.isRecommendAllowed;
                    modified = true;
                }

                if (!StringUtils.equals(recommendHintMessage, up.recommendHintMessage)) {
                    recommendHintMessage = up.recommendHintMessage;
                    modified = true;
                }
                if (canBeFoundByPhone != up.canBeFoundByPhone) {
                    canBeFoundByPhone = up.canBeFoundByPhone;
                    modified = true;
                }

                if (userPrivacyExtend != up.privacyFlags) {
                    userPrivacyExtend = up.privacyFlags;
                    modified = true;
                }

                if (userPrivacyExtendValue != up.privacyExtend) {
                    userPrivacyExtendValue = up.privacyExtend;
                    modified = true;
                }

                if (canSyncShare != up.shareToRepost) {
                    canSyncShare = up.shareToRepost;
                    modified = true;
                }
                if (!StringUtils.equals(userDecoration, up.userDecoration)) {
                    userDecoration = up.userDecoration;
                    modified = true;
                }

                if (mediaId != up.mediaId) {
                    mediaId = up.mediaId;
                    modified = true;
                }

                if (!StringUtils.equals(pgcAvatarUrl, up.mediaAvatarUrl)) {
                    pgcAvatarUrl = up.mediaAvatarUrl;
                    modified = true;
                }

                if (!StringUtils.equals(pgcName, up.mediaName)) {
                    pgcName = up.mediaName;
                    modified = true;
                }

                if (pgcMediaId != up.mediaRecordId) {
                    pgcMediaId = up.mediaRecordId;
                    modified = true;
                }

                // Treats null and empty alike: updates when both are non-empty and differ, or when
                // exactly one is empty. Example: stored "" and incoming null leave it unchanged;
                // stored "a" and incoming "" update it to "".
                if (!TextUtils.isEmpty(bgImgUrl) && !TextUtils.isEmpty(up.bgImgUrl)
                        && !StringUtils.equals(bgImgUrl, up.bgImgUrl)
                        || TextUtils.isEmpty(bgImgUrl) && !TextUtils.isEmpty(up.bgImgUrl)
                        || !TextUtils.isEmpty(bgImgUrl) && TextUtils.isEmpty(up.bgImgUrl)) {
                    bgImgUrl = up.bgImgUrl;
                    modified = true;
                }

                if (displayOcrEntrance != up.displayAppOcrEntrance) {
                    displayOcrEntrance = up.displayAppOcrEntrance;
                    modified = true;
                }

                if (!StringUtils.equals(userAuthInfo, up.userAuthInfo)) {
                    userAuthInfo = up.userAuthInfo;
                    modified = true;
                }

                // expendAttrs is replaced without marking modified, so it is persisted only when
                // some other field changed.
                expendAttrs = up.expendAttrs;
            }
            isLogin = true;
            loggedIn = true;
        }

        if (modified) {
            persistAll();
        }

        // Listeners hear of the change only when something changed and the update came from an API
        // result.
        if (modified && fromAccountApi) {
            notifyLoginChanged(loggedIn);
        }

        if (modified) {
            // buildAccountInfo may return null, in which case nothing is saved; the save outcome
            // is only logged.
            AccountInfo2 accountInfo = AccountManager3.buildAccountInfo(info);
            if (accountInfo != null) {
                AccountManager3.saveAccount(accountInfo, new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtils2.d("BDAccountManager", "SaveService.saveLoginInfo success");
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        LogUtils2.d("BDAccountManager",
                                "SaveService.saveLoginInfo error: code=" + errCode + " " +
                                "msg=" + errMsg);
                    }
                });
            }
        }

        // Reported after persisting, with the new id and key, or 0 and an empty key after a
        // logout.
        if (userChanged) {
            reportUserSession(userId, sessionKey);
        }

    }

    @Override
    public void logout(boolean status) {
        if (isLogin) {
            isLogin = false;
            isNewUser = false;
            userId = 0;
            odinUserType = 0;
            sessionKey = "";
            sessionSign = "";
            secUserId = "";

            // Reported as soon as the identity fields are cleared, before the profile fields and
            // the persist.
            reportUserSession(0, "");
            userName = "";
            userGender = 0;
            screenName = "";
            verifiedContent = "";
            userDescription = "";
            area = "";
            userIndustry = "";
            isBlocked = 0;
            isBlocking = 0;
            userDecoration = "";
            userBirthday = "";
            userVerified = false;
            isRecommendAllowed = false;
            isToutiao = false;
            countryCode = 0;

            followingCount = 0;
            followersCount = 0;
            visitorsCount = 0;

            userHasPwd = false;

            mediaId = 0;
            bgImgUrl = "";
            userEmail = "";
            userMobile = "";
            displayOcrEntrance = 0;

            pgcAvatarUrl = "";
            pgcMediaId = 0;
            pgcName = "";
            userAuthInfo = "";
            isVisitorAccount = false;

            for (AccountPlatform platform : this.bindPlatforms) {
                platform.reset();
            }

            // Per-app records are reset in place inside the session's maps, so the session
            // reflects the logout too.
            for (Map<String, AccountPlatform> thirdPlatforms :
                    this.session.platformsByName.values()) {
                for (AccountPlatform thirdPlatform : thirdPlatforms.values()) {
                    thirdPlatform.reset();
                }
            }

            persistAll();
        }
        if (status) {
            this.notifyAccountStatus();
        }
    }

    @Override
    public void addUpdatedSecUid(String secUid) {
        if (updatedSecUids == null) {
            updatedSecUids = new HashSet<>();
        }
        updatedSecUids = new HashSet<>(updatedSecUids);
        updatedSecUids.add(secUid);
        preferences.edit().putStringSet("has_update_sec_uids", updatedSecUids).apply();
    }

    @Override
    public void removeListener(AccountListener listener) {
        synchronized (listenerSet) {
            listenerSet.remove(listener);
        }
    }

    @Override
    public boolean isLogin() {
        return this.isLogin;
    }

    @Override
    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    /**
     * Keys per-app records by app id; savePlatforms uses the same prefix with the platform name
     * instead.
     */
    String platformKey(String platformId) {
        return "_platform_" + platformId;
    }

    @Override
    public String getSecUserId() {
        return this.secUserId;
    }

    /**
     * Memory and preferences are updated together here; persistAll does not write multi_sids.
     */
    public void setMultiSids(String multiSids) {
        this.multiSids = multiSids;
        preferences.edit().putString("multi_sids", multiSids).apply();
    }

    @Override
    public String getUserName() {
        return this.userName;
    }

    /**
     * Stored at once; persistAll also writes the same key from this field.
     */
    public void setSessionSign(String sessionSign) {
        this.sessionSign = sessionSign;
        preferences.edit().putString("session_sign", sessionSign).apply();
    }

    @Override
    public AccountSession getUserSession() {
        return session;
    }

    public String getMultiSids() {
        return multiSids;
    }

    Handler getHandler() {
        return this.handler;
    }

    /**
     * Snapshot of the stored fields on a UserProfile built around rawJson. Logged-in bind
     * platforms with names are put in as the same objects, not copies, so later changes to
     * bindPlatforms show through the profile.
     */
    public UserProfile buildUserProfile() {
        UserProfile user = new UserProfile(this.rawJson);
        user.userId = this.userId;
        user.odinUserType = this.odinUserType;
        user.newUser = this.isNewUser;
        user.sessionKey = this.sessionKey;

        user.userName = this.userName;
        user.gender = this.userGender;
        user.screenName = this.screenName;
        user.verifiedContent = this.verifiedContent;
        user.avatarUrl = this.avatarUrl;
        user.birthday = this.userBirthday;
        user.userVerified = this.userVerified;
        user.area = this.area;
        user.industry = this.userIndustry;
        user.userDecoration = this.userDecoration;
        user.description = this.userDescription;
        user.isRecommendAllowed = this.isRecommendAllowed;
        user.recommendHintMessage = this.recommendHintMessage;
        user.canBeFoundByPhone = this.canBeFoundByPhone;
        user.shareToRepost = this.canSyncShare;
        user.bgImgUrl = this.bgImgUrl;

        user.followingsCount = this.followingCount;
        user.followersCount = this.followersCount;
        user.visitCountRecent = this.visitorsCount;

        user.mediaId = this.mediaId;
        user.userEmail = this.userEmail;
        user.userAuthInfo = this.userAuthInfo;
        user.displayAppOcrEntrance = this.displayOcrEntrance;
        user.privacyExtend = this.userPrivacyExtendValue;
        user.privacyFlags = this.userPrivacyExtend;

        user.isBlocked = this.isBlocked;
        user.isBlocking = this.isBlocking;
        user.isToutiao = this.isToutiao;
        user.hasPassword = this.userHasPwd;

        user.mediaAvatarUrl = this.pgcAvatarUrl;
        user.mediaRecordId = this.pgcMediaId;
        user.mediaName = this.pgcName;
        user.countryCode = this.countryCode;
        user.secUserId = this.secUserId;
        user.visitorAccount = this.isVisitorAccount;
        user.kidsMode = this.isKidsMode;

        user.expendAttrs = this.expendAttrs;

        for (AccountPlatform thirdPlatform : bindPlatforms) {
            if (!TextUtils.isEmpty(thirdPlatform.name) && thirdPlatform.login)
                user.getPlatforms().put(thirdPlatform.name, thirdPlatform);
        }
        return user;
    }

    /**
     * Writes every stored field through one editor. savePlatforms applies that editor early and
     * persistPlatformState uses its own, so platform data is applied before the user fields. A
     * null expendAttrs is saved as an empty string, which loadData turns back into an empty
     * object.
     */
    public void persistAll() {
        SharedPreferences.Editor editor = preferences.edit();
        savePlatforms(editor);
        persistPlatformState();

        // Removes any value under the session key; nothing in this class reads that key.
        editor.remove("session");
        editor.putBoolean("is_login", isLogin);
        editor.putLong("user_id", userId);
        editor.putInt("odin_user_type", odinUserType);
        editor.putString("sec_user_id", secUserId);
        editor.putString("session_key", sessionKey);
        editor.putString("session_sign", sessionSign);

        editor.putString("user_name", userName);
        editor.putString("verified_content", verifiedContent);
        editor.putInt("user_gender", userGender);
        editor.putString("screen_name", screenName);
        editor.putBoolean("user_verified", userVerified);

        editor.putString("avatar_url", avatarUrl);
        editor.putBoolean("is_new_user", isNewUser);
        editor.putString("user_email", userEmail);
        editor.putString("user_mobile", userMobile);
        editor.putInt("is_blocked", isBlocked);
        editor.putInt("is_blocking", isBlocking);
        editor.putBoolean("is_toutiao", isToutiao);
        editor.putBoolean("user_has_pwd", userHasPwd);
        editor.putInt("country_code", countryCode);
        editor.putString("area", area);
        editor.putString("user_industry", userIndustry);
        editor.putString("user_decoration", userDecoration);
        editor.putString("user_birthday", userBirthday);
        editor.putLong("pgc_mediaid", pgcMediaId);
        editor.putString("pgc_avatar_url", pgcAvatarUrl);
        editor.putString("pgc_name", pgcName);
        editor.putString("user_description", userDescription);
        editor.putBoolean("is_recommend_allowed", isRecommendAllowed);
        editor.putString("recommend_hint_message", recommendHintMessage);
        editor.putInt("can_be_found_by_phone", canBeFoundByPhone);
        editor.putInt("can_sync_share", canSyncShare);
        editor.putInt("following_count", followingCount);
        editor.putInt("followers_count", followersCount);
        editor.putInt("visitors_count", visitorsCount);

        editor.putLong("media_id", mediaId);
        editor.putString("bg_img_url", bgImgUrl);
        editor.putInt("display_ocr_entrance", displayOcrEntrance);
        editor.putString("user_auth_info", userAuthInfo);

        editor.putInt("user_privacy_extend", userPrivacyExtend);
        editor.putInt("user_privacy_extend_value", userPrivacyExtendValue);
        editor.putBoolean("is_visitor_account", isVisitorAccount);
        editor.putBoolean("is_kids_mode", isKidsMode);
        saveRawJson(editor);

        if (expendAttrs == null) {
            editor.putString("expend_attrs", "");
        } else {
            editor.putString("expend_attrs", expendAttrs.toString());
        }
        editor.apply();
    }

    @Override
    public void handleMsg(Message message) {
        if (message.what == 100 && message.obj instanceof ResultWrapper) {
            handleBindResult((ResultWrapper) message.obj);
        }
        if (message.what == pollMessageWhat) {
            this.handler.removeMessages(pollMessageWhat);
            this.requestRefresh("polling");
        }
    }

    /**
     * Internal hook for the handlers in the static list; separate from the external
     * AccountListener set.
     */
    private interface EventListener {
        void handleEvent(BaseResult event);
    }

    /**
     * On success, passes token, expiry, open id and scopes to updatePlatformInfo. On failure,
     * error code 1058 calls updatePlatformBinding with binding true, which drops the matching
     * connect; any other code calls it with false, which clears the token.
     */
    private static class PlatformResultHandler implements EventListener {
        @Override
        public void handleEvent(BaseResult result) {
            Context context =
                    AppContext.getInstance().getContext();
            if (result instanceof PlatformLoginEvent) {
                PlatformLoginEvent event = (PlatformLoginEvent) result;
                if (result.success) {
                    Bundle bundle = new Bundle();
                    bundle.putString("access_token", event.accessToken);
                    bundle.putLong("expires_in", event.expiresIn);
                    bundle.putString("open_id", event.openId);
                    bundle.putString("scopes", event.scopes);
                    AccountManager2 manager =
                            AccountManager2.getInstance(context);
                    manager.updatePlatformInfo(event.platform, event.platformAppId, bundle);
                } else {
                    boolean binding = false;
                    if (event.errorCode == 1058) {
                        binding = true;
                    }
                    AccountManager2 manager =
                            AccountManager2.getInstance(context);
                    manager.updatePlatformBinding(event.platform, event.platformAppId, binding);
                }
            }
        }
    }

    /**
     * Pulls a session out of three event shapes and passes it to updateUserInfo with
     * fromAccountApi true, so changes reach listeners; other events are ignored.
     */
    private static class UserInfoResultHandler implements EventListener {
        @Override
        public void handleEvent(BaseResult event) {
            Context context =
                    AppContext.getInstance().getContext();
            if (event instanceof UserInfoEvent) {
                UserInfoEvent loginRet = (UserInfoEvent) event;
                AccountSession user = loginRet.session;
                if (user != null && user instanceof AccountSession) {
                    AccountService service = AccountClient.getService(context);
                    service.updateUserInfo(user, true);
                }
            } else if (event instanceof ApiResponse2) {
                ApiResponse3 response =
                        ((ApiResponse2) event).parsedData;
                // A null result from the holder still reaches updateUserInfo, which returns on
                // null.
                if (response instanceof ResultHolder) {
                    AccountSession session = ((ResultHolder) response).getResult();
                    AccountService service = AccountClient.getService(context);
                    service.updateUserInfo(session, true);
                }
            } else if (event instanceof UserUpdateEvent) {
                AccountSession user = ((UserUpdateEvent) event).session;
                if (user != null && user instanceof AccountSession) {
                    AccountService service = AccountClient.getService(context);
                    service.updateUserInfo(user, true);
                }
            }

        }
    }

    /**
     * Acts only on a successful result with code 10001: logout(false) skips the status event, then
     * a platform event carries the platform from an ApiResponse, or an empty name otherwise.
     */
    private static class LogoutResultHandler implements EventListener {
        @Override
        public void handleEvent(BaseResult ev) {
            if (ev.code == 10001 && ev.success) {
                AccountService service =
                        AccountClient.getService(
                                AppContext.getInstance().getContext());
                service.logout(false);

                String platform = "";
                if (ev instanceof ApiResponse) {
                    platform = ((ApiResponse) ev).platform;
                }
                notifyPlatformEvent(service, platform);
            }
        }
    }
}
