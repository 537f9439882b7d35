/*
 * Keeps the authorized Weibo users as one JSON array in SharedPreferences, behind a lazily created
 * singleton. The constructor loads and sorts the list, and starts a profile lookup for users
 * without an avatar URL. saveToken turns a token into a UserBean, merges it by UID and writes the
 * list back. getCurrentUser and restoreToken treat index 0 of the sorted list as the current user.
 * Saving an empty list, or clearing, also clears WeiboTokenStore.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.mitara.notes.base.R;
import com.mitara.notes.share.WeiboUserManager;
import com.mitara.notes.share.weibo.model.UserBean;
import com.mitara.notes.utils.NotesLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 保存已授权的微博用户列表
 */
public class WeiboUserStore {

    private static WeiboUserStore instance;

    private List<UserBean> users = new ArrayList<UserBean>();
    private final Context appContext;

    private WeiboUserManager.UserChangeListener userChangeListener;
    private SharedPreferences preferences;

    private WeiboUserStore(Context context) {
        appContext = context.getApplicationContext();
        preferences = context.getSharedPreferences("com_mitara_notes",
                Context.MODE_APPEND);
        users = readUsers();
        // readUsers returns null when nothing is stored or parsing fails, so an empty list goes in
        // place; after an invalid entry it returns the empty list from the field initializer
        // instead.
        if (users == null) {
            users = new ArrayList<UserBean>();
        } else {
            for (UserBean user : users) {
                if (TextUtils.isEmpty(user.profileImageUrl)) {
                    fetchUserInfo(user);
                }
            }
        }
    }

    public void setOnUserChangeListener(WeiboUserManager.UserChangeListener userChangeListener) {
        this.userChangeListener = userChangeListener;
    }

    /**
     * The first call with a non-null context builds the store from its application context; later
     * contexts are ignored, and a null context before then returns null.
     */
    public static WeiboUserStore getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new WeiboUserStore(context);
        }
        return instance;
    }

    public void saveToken(Oauth2AccessToken mAccessToken, boolean saveUserId) {
        // A null or empty access token yields no user and nothing is saved; the profile lookup
        // then runs on whichever user sorts to index 0.
        UserBean user = buildUserBean(mAccessToken, saveUserId);
        if (user == null)
            return;
        mergeUser(user);
        saveUsers(users);
        fetchUserInfo(users.get(0));
    }

    /**
     * Matching by UID keeps each account once, while an entry with a null UID never matches, so
     * the new user is appended. The re-sort afterwards uses UserBean's own ordering, which decides
     * who is current.
     */
    private void mergeUser(UserBean user) {
        if (users == null) {
            users = new ArrayList<UserBean>();
        }

        if (!users.isEmpty()) {
            boolean flag = false;
            for (UserBean item : users) {
                // A matching UID only updates the token, refresh token, expiry and last-use
                // fields; the name and avatar stay as they were.
                if (user != null && item.UID != null && item.UID.equals(user.UID)) {
                    item.accessToken = user.accessToken;
                    item.refreshToken = user.refreshToken;
                    item.expiresIn = user.expiresIn;
                    item.lastUseTime = user.lastUseTime;
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                users.add(user);
            }
        } else {
            users.add(user);
        }

        Collections.sort(users);
    }

    private UserBean buildUserBean(Oauth2AccessToken oauthToken, boolean saveUserId) {
        // Stamps the current time as last use, with an empty avatar URL and the localized default
        // name as title; the UID, expiry and refresh token come from the token.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        String title = appContext.getResources().getString(
                R.string.sinaweibo_defalut_name);
        if (oauthToken != null && !TextUtils.isEmpty(oauthToken.getAccessToken())) {
            return new UserBean(oauthToken.getAccessToken(), oauthToken.getUid(),
                    oauthToken.getExpiresTime(), currentTime, "", title,
                    oauthToken.getRefreshToken(), saveUserId);
        }
        return null;
    }

    public synchronized void saveUsers(List<UserBean> users) {
        // The listener is told before writing, even when an empty list clears storage instead.
        if (userChangeListener != null) {
            userChangeListener.onUserChanged();
        }

        if (users.size() == 0) {
            clearAll();
            return;
        }
        if (preferences != null) {
            Gson gson = new Gson();
            // The whole list is stored as one JSON string under a single key and committed
            // synchronously.
            String json = gson.toJson(users);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("sina_weibo_user", json);
            editor.commit();
        }
    }

    private List<UserBean> readUsers() {
        String json = "";
        if(preferences != null) {
            json = preferences.getString("sina_weibo_user", "");
        }
        NotesLog.logInfo("AccessTokenKeeper", "readUserBeansFromPreference empty: " + TextUtils.isEmpty(json));
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                Gson gson = new Gson();
                Type t = new TypeToken<ArrayList<UserBean>>() {
                }.getType();
                List<UserBean> list = gson.fromJson(json, t);
                // One invalid entry discards every stored user and the token.
                Collections.sort(list);
                for (UserBean user : list) {
                    if (!user.isVaild()) {
                        clearAll();
                        return users;
                    }
                }
                return list;
            } catch (Exception e) {
                clearAll();
                Log.e("TAG", "readUserBeansFromPreference error", e);
                return null;
            }
        }
    }

    /**
     * Replaces the list reference without sorting or persisting; later reads sort it in place.
     */
    public void setUsers(List<UserBean> newUsers) {
        this.users = newUsers;
    }

    public void removeUser(UserBean userBean) {
        int flag = -1;
        int size = users.size();
        if (userBean != null) {
            for (int i = 0; i < size; i++) {
                // UIDs are compared by value; if several match, the last index wins.
                if (TextUtils.equals(users.get(i).UID, userBean.UID)) {
                    flag = i;
                }
            }
        }
        // Only a found user is removed and saved, but cookies are cleared in every case, including
        // a null or absent user.
        if (flag >= 0) {
            users.remove(flag);
            saveUsers(users);
        }

        //删除之后清除所有的cookie
        CookieSyncManager.createInstance(appContext.getApplicationContext());
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
    }

    /**
     * 清除所有用户数据
     */
    public void clearAll() {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("sina_weibo_user");
            editor.commit();
        }
        WeiboTokenStore.clearToken(appContext);
    }

    public List<UserBean> getUsers() {
        // Sorts the live list in place and returns it, so callers share the store's own list.
        Collections.sort(users);
        return users;
    }

    public UserBean getCurrentUser() {
        if (getUsers().size() > 0) {
            return getUsers().get(0);
        }
        return null;
    }

    public void restoreToken() {
        // Copies the first sorted user's token fields into WeiboTokenStore; an empty list leaves
        // it untouched.
        List<UserBean> userList = getUsers();
        if (userList != null && !userList.isEmpty()) {
            Oauth2AccessToken mAccessToken = new Oauth2AccessToken();
            mAccessToken.setAccessToken(userList.get(0).accessToken);
            mAccessToken.setExpiresTime(userList.get(0).expiresIn);
            mAccessToken.setUid(userList.get(0).UID);
            mAccessToken.setRefreshToken(userList.get(0).refreshToken);
            WeiboTokenStore.saveToken(appContext, mAccessToken);
        }
    }

    public void fetchUserInfo(UserBean userBean) {
        // A non-empty UID is parsed as a long, so a non-numeric UID throws NumberFormatException.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setAccessToken(userBean.accessToken);
        token.setExpiresTime(userBean.expiresIn);
        UserInfoRequest request = new UserInfoRequest(appContext, "YOUR_WEIBO_APP_KEY", token);
        long uid = 0;
        if (!TextUtils.isEmpty(userBean.UID)) {
            uid = Long.parseLong(userBean.UID);
        }
    }
}
