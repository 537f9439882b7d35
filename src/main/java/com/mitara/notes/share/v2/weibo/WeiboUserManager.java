/*
 * Keeps the list of Weibo accounts, saved as JSON in shared preferences under weibo_users, and the
 * id of the current account under current_weibo_user. A single lazily created instance holds the
 * in-memory list, which callers such as the account screen read directly. saveUser and removeUser
 * write the whole list back. They and setCurrentUid then call onDone on each registered listener.
 * Loading drops expired accounts, and accounts without an avatar URL are passed to fetchUserInfo.
 */
package com.mitara.notes.share.v2.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccessTokenInfo;
import unnamed.AsyncCallbacks;
import unnamed.UserInfoRequest;
import unnamed.WeiboTokenStore;

public class WeiboUserManager extends AsyncCallbacks {
    private static WeiboUserManager instance;

    private SharedPreferences preferences;
    private List<AccessTokenInfo> users;

    private final Context context;

    private List<Callback> listeners = new ArrayList<Callback>();

    /**
     * Synchronized so that two threads can't each create an instance. Only the application context
     * of the first caller's context is kept.
     */
    public static synchronized WeiboUserManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboUserManager(context);
        }
        return instance;
    }

    private WeiboUserManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(
                "com_mitara_notes", Context.MODE_APPEND);
        // loadUsers returns null both when nothing is stored and when the stored JSON can't be
        // parsed, so both cases start with an empty list.
        users = loadUsers();
        if (users == null) {
            users = new ArrayList<AccessTokenInfo>();
        } else {
            for (AccessTokenInfo oldUser : users) {
                if (TextUtils.isEmpty(oldUser.avatarUrl)) {
                    fetchUserInfo(oldUser);
                }
            }
        }
    }

    /**
     * Returns null for a null token or one without an access token string. Otherwise the entry
     * gets the default screen name and an empty avatar URL, which makes saveUser request the
     * profile afterwards.
     */
    public AccessTokenInfo createUser(Oauth2AccessToken token) {
        String screenName = context.getResources().getString(R.string.sinaweibo_defalut_name);

        if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
            return new AccessTokenInfo(token.getAccessToken(),
                                       token.getUid(),
                                       token.getExpiresTime(),
                                       "",
                                       screenName,
                                       token.getRefreshToken());
        }
        return null;
    }

    /**
     * Returns the internal list itself, so callers see later changes rather than a snapshot.
     */
    public List<AccessTokenInfo> getUsers() {
        return users;
    }

    /**
     * Merges by userId. For a known user, each field is overwritten only when the new value is
     * non-empty (non-zero for expiresAt) and different. For example, stored token A with screen
     * name Bob, plus an incoming token B with an empty screen name, gives token B and name Bob. An
     * unknown userId appends the given object itself, and a null user does nothing.
     */
    public void saveUser(AccessTokenInfo user) {
        if (user == null) {
            return;
        }

        boolean isNewUser = true;
        for (AccessTokenInfo t : users) {
            if (t != null && t.userId != null && t.userId.equals(user.userId)) {
                // we find old user, so just update it.
                isNewUser = false;
                if (!TextUtils.isEmpty(user.accessToken) &&
                    !TextUtils.equals(user.accessToken, t.accessToken)) {
                    t.accessToken = user.accessToken;
                }
                if (!TextUtils.isEmpty(user.userName) &&
                    !TextUtils.equals(user.userName, t.userName)) {
                    t.userName = user.userName;
                }
                if (user.expiresAt != 0 &&
                    user.expiresAt != t.expiresAt) {
                    t.expiresAt = user.expiresAt;
                }
                if (!TextUtils.isEmpty(user.screenName) &&
                    !TextUtils.equals(user.screenName, t.screenName)) {
                    t.screenName = user.screenName;
                }
                if (!TextUtils.isEmpty(user.avatarUrl) &&
                    !TextUtils.equals(user.avatarUrl, t.avatarUrl)) {
                    t.avatarUrl = user.avatarUrl;
                }
                break;
            }
        }

        if (isNewUser) {
            // this is new user, then just add it to list.
            users.add(user);
        }

        saveUsers(users);

        if (TextUtils.isEmpty(user.avatarUrl)) {
            fetchUserInfo(user);
        }

        notifyListeners();
    }

    /**
     * An empty list removes the key instead of storing an empty array, so the next load starts
     * from null. commit writes synchronously.
     */
    private void saveUsers(List<AccessTokenInfo> users) {
        if (users.size() == 0) {
            clearUsers();
            return;
        }

        if (preferences != null) {
            String json = new Gson().toJson(users);
            Editor editor = preferences.edit();
            editor.putString("weibo_users", json);
            editor.commit();
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null uid matches an entry whose userId is
     * null.
     */
    private AccessTokenInfo findUserByUid(String uid) {
        for (AccessTokenInfo u : users) {
            if (TextUtils.equals(uid, u.userId)) {
                return u;
            }
        }
        return null;
    }

    private List<AccessTokenInfo> loadUsers() {
        String json = "";
        if (preferences  != null) {
            json = preferences.getString("weibo_users", "");
        }
        DebugLog.logDebug("WeiboUserManager-readUserBeansFromPreference " + json);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Type type = new TypeToken<ArrayList<AccessTokenInfo>>() {
            }.getType();
            List<AccessTokenInfo> rst = new Gson().fromJson(json, type);

            // Walks backwards so that removing an entry doesn't shift the ones not yet checked.
            // These removals are saved only on the next write.
            for (int i = rst.size() - 1; i >= 0; i--) {
                if (rst.get(i).isExpired()) {
                    rst.remove(i);
                }
            }

            return rst;
        } catch (Exception e) {
            // Unparseable data is deleted, so the same bad value isn't parsed again on the next
            // start.
            clearUsers();
            return null;
        }
    }

    private void notifyListeners() {
        for (Callback listener : listeners) {
            listener.onDone();
        }
    }

    public void setCurrentUid(String uid) {
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString("current_weibo_user", uid);
            editor.commit();
        }
        notifyListeners();
    }

    private void clearCurrentUser() {
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.remove("current_weibo_user");
            editor.commit();
        }
    }

    private void clearUsers() {
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.remove("weibo_users");
            editor.commit();
        }
    }

    /**
     * Falls back when the stored id matches no account. The first account becomes current, which
     * also stores its id and notifies listeners. With no accounts the stored id is removed and
     * null is returned. For example, stored id 7 with accounts 3 and 5 returns account 3 and saves
     * 3.
     */
    public AccessTokenInfo getCurrentUser() {
        String uid = "";
        if (preferences != null) {
            uid = preferences.getString("current_weibo_user", "");
        }

        AccessTokenInfo rst = findUserByUid(uid);
        if (rst == null) {
            if (users.size() > 0) {
                rst = users.get(0);
                setCurrentUid(rst.userId);
            } else {
                clearCurrentUser();
            }
        }

        return rst;
    }

    /**
     * Removes every entry with the user's id, then clears the saved SDK token if it belongs to
     * that id. The current id isn't changed here; getCurrentUser falls back on its next call.
     */
    public void removeUser(AccessTokenInfo user) {
        for (int i = users.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(users.get(i).userId, user.userId)) {
                users.remove(i);
            }
        }
        Oauth2AccessToken token = WeiboTokenStore.loadToken(context);
        if (TextUtils.equals(token.getUid(), user.userId)) {
            WeiboTokenStore.clearToken(context);
        }
        saveUsers(users);
        notifyListeners();
    }

    /**
     * Rebuilds an SDK token from the stored access token and expiry and creates a user-info
     * request with it. A non-empty userId that isn't numeric makes Long.parseLong throw
     * NumberFormatException.
     */
    public void fetchUserInfo(AccessTokenInfo user) {
        Oauth2AccessToken mAccessToken = new Oauth2AccessToken();
        mAccessToken.setAccessToken(user.accessToken);
        mAccessToken.setExpiresTime(user.expiresAt);
        UserInfoRequest usersAPI = new UserInfoRequest(
                context, "YOUR_WEIBO_APP_KEY", mAccessToken);
        if (!TextUtils.isEmpty(user.userId)) {
            Long.parseLong(user.userId);
        }
    }

    /**
     * Duplicates are ignored, so registering twice still gives one onDone per change.
     */
    public void addOnUserChangedListener(Callback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnUserChangedListener(Callback listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
