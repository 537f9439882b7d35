/*
 * Holds one Weibo account's tokens, uid, expiry, profile data and last-use time in public fields.
 * compareTo orders accounts by most recent use, and isVaild tells an empty record from a filled
 * one.
 */
package com.mitara.notes.share.weibo.model;

import android.text.TextUtils;

public class UserBean implements Comparable<UserBean>{
    public String accessToken = "";

    public String refreshToken = "";
    public String UID = "";
    public long expiresIn = 0;
    public long lastUseTime = 0;
    public String profileImageUrl = "";
    public String screenName = "";
    public boolean isSsoAuth = false;

    public UserBean(String accessToken, String UID, long expiresIn, long lastUseTime,
                    String profileImageUrl, String screenName, String refreshToken, boolean isSsoAuth) {
        this.accessToken = accessToken;
        this.UID = UID;
        this.expiresIn = expiresIn;
        this.lastUseTime = lastUseTime;
        this.profileImageUrl = profileImageUrl;
        this.screenName = screenName;
        this.refreshToken = refreshToken;
        this.isSsoAuth = isSsoAuth;

    }

    /**
     * Sorts in descending lastUseTime: comparing 200 with 100, the 200 record returns -1 and sorts
     * first.
     */
    @Override
    public int compareTo(UserBean another) {
        long curr = lastUseTime;
        long anotherLastUsedTime = another.lastUseTime;
        if (curr > anotherLastUsedTime)
            return -1;
        else if (curr < anotherLastUsedTime)
            return 1;
        else
            return 0;
    }

    /**
     * Returns false only when UID, accessToken and both profile strings are empty and both longs
     * are zero. refreshToken and isSsoAuth are not checked, so a record holding only those still
     * returns false.
     */
    public boolean isVaild() {
        return !(TextUtils.isEmpty(UID) && TextUtils.isEmpty(accessToken) && expiresIn == 0 && lastUseTime == 0
                && TextUtils.isEmpty(profileImageUrl) && TextUtils.isEmpty(screenName));
    }
}
