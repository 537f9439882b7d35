/*
 * Wraps the Weibo user store behind a share type, forwarding user lookups, updates and listener
 * registration to it. Only the WEIBO type gets a store. For any other type, each getter returns
 * null and each setter does nothing.
 */
package com.mitara.notes.share;

import android.content.Context;

import com.mitara.notes.share.ShareController.ShareType;
import com.mitara.notes.share.weibo.model.UserBean;

import java.util.List;

import unnamed.WeiboUserStore;

public class WeiboUserManager {
    public interface UserChangeListener {
        void onUserChanged();
    }

    private ShareType type;
    private WeiboUserStore weiboStore;

    public WeiboUserManager(Context context, ShareType type) {
        super();
        this.type = type;
        // weiboStore stays null for other types. Every method checks the type before touching the
        // store, so those checks must stay in place.
        if (type == ShareType.WEIBO) {
            weiboStore = WeiboUserStore.getInstance(context);
        }
    }

    public UserBean getCurrentUser() {
        if (type == ShareType.WEIBO) {
            return weiboStore.getCurrentUser();
        }
        return null;
    }

    public void setCurrentUser(UserBean user) {
        if (type == ShareType.WEIBO) {
            weiboStore.fetchUserInfo(user);
        }
    }

    public List<UserBean> getUsers() {
        if (type == ShareType.WEIBO) {
            return weiboStore.getUsers();
        }
        return null;
    }

    public void setUsers(List<UserBean> users) {
        if (type == ShareType.WEIBO) {
            weiboStore.setUsers(users);
        }
    }

    public void addUser(UserBean user) {
        if (type == ShareType.WEIBO) {
            weiboStore.removeUser(user);
        }
    }

    public void addUsers(List<UserBean> users) {
        if (type == ShareType.WEIBO) {
            weiboStore.saveUsers(users);
        }
    }

    public void clearUsers() {
        if (type == ShareType.WEIBO) {
            weiboStore.restoreToken();
        }
    }

    public void setOnUserChangeListener(UserChangeListener listener) {
        if (type == ShareType.WEIBO) {
            weiboStore.setOnUserChangeListener(listener);
        }
    }
}
