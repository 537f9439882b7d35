/*
 * Holds a user's account profile and notifies registered listeners when tracked fields change.
 * Tracked fields use integer codes 0 to 8, shared by fieldKey (code to key string) and applyField
 * (code and string value to the matching setter). Setters for codes 0 to 6 push the new value as a
 * string to each listener. Agree, PIN registration and the untracked fields such as uid, avatarUrl
 * and secret change without notice. fromJson builds a fresh instance from selected JSON keys.
 */
package com.draberen.common.accounts;

import android.accounts.Account;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountExtraKeys;
import unnamed.TokenUtils;

public class UserInfo {
    /**
     * Stays null until setUid is called. toAccount uses it as the account name.
     */
    private String uid;
    @Deprecated
    private String email = "";
    private String cellphone = "";
    private String nickname = "";
    private boolean emailActive = false;
    private boolean phoneActive = false;
    private String photoUri = "";
    private String token = "";

    private String lastLoginName = "";
    /**
     * Kept unique by equals and notified in the order the listeners were added.
     */
    private ArrayList<FieldChangeListener> listeners = new ArrayList<>();
    private String avatarUrl;
    private String sessionKey;
    /**
     * Numeric string: exactly "0" means not agreed, and values above 1 count as fully agreed.
     */
    private String agree = "0";
    private boolean userPinRegistered = false;
    private String pinCode;

    /**
     * Booleans arrive as the strings "true" or "false", and the code matches fieldKey and
     * applyField.
     */
    public interface FieldChangeListener {
        void onFieldChanged(int fieldType, String value);
    }

    private String secret;
    private int status;

    @Deprecated
    public String getEmail() {
        return this.email;
    }

    @Deprecated
    public void setEmail(String email) {
        this.email = email;
        // Code 1 matches the email_addr key in fieldKey.
        notifyListeners(1, email);
    }

    public String getCellphone() {
        return this.cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
        notifyListeners(0, cellphone);
    }

    public void reset() {
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return this.uid;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        notifyListeners(2, nickname);
    }

    public boolean isEmailActive() {
        return this.emailActive;
    }

    public void setEmailActive(boolean emailActive) {
        this.emailActive = emailActive;
        notifyListeners(3, String.valueOf(emailActive));
    }

    public boolean isPhoneActive() {
        return this.phoneActive;
    }

    public void setPhoneActive(boolean phoneActive) {
        this.phoneActive = phoneActive;
        notifyListeners(4, String.valueOf(phoneActive));
    }

    public String getPhotoUri() {
        return this.photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
        notifyListeners(5, photoUri);
    }

    public String getToken() {
        return this.token;
    }

    public String getDecodedToken() {
        // The token is stored exactly as passed to setToken, and decoding happens only here, on
        // read.
        return TokenUtils.decode(this.token);
    }

    public void setToken(String token) {
        this.token = token;
        notifyListeners(6, token);
    }

    public String getPinCode() {
        return this.pinCode;
    }

    public Account toAccount() {
        // setUid must be called first, because android.accounts.Account rejects an empty or null
        // name.
        return new Account(this.uid, AccountExtraKeys.ACCOUNT_TYPE);
    }

    public void addListener(FieldChangeListener l) {
        // Null and already-registered listeners are ignored, so repeated adds do not cause
        // duplicate callbacks.
        if (l != null) {
            if (!this.listeners.contains(l)) {
                this.listeners.add(l);
            }
        }
    }

    public void removeListener(FieldChangeListener l) {
        // Removing null or an unregistered listener does nothing.
        if (l != null) {
            if (this.listeners.contains(l)) {
                this.listeners.remove(l);
            }
        }
    }

    public String getLastLoginName() {
        return this.lastLoginName;
    }

    /**
     * Unknown codes, for example 9 or -1, give an empty string.
     */
    public static String fieldKey(int fieldType) {
        switch (fieldType) {
            case 0:
                return "phone_num";
            case 1:
                return "email_addr";
            case 2:
                return "nickname";
            case 3:
                return "email_verify";
            case 4:
                return "phone_verify";
            case 5:
                return "photo_uri";
            case 6:
                return "token";
            case 7:
                return "agree";
            case 8:
                return "user_pin_registered";
            default:
                return "";
        }
    }

    /**
     * Codes 3, 4 and 8 go through Boolean.valueOf, so only "true" in any letter case gives true,
     * while null or "1" gives false. Codes 7 and 8 reach setters that notify no listeners. Unknown
     * codes are ignored.
     */
    public void applyField(int fieldType, String value) {
        switch (fieldType) {
            case 0:
                setCellphone(value);
                return;
            case 1:
                setEmail(value);
                return;
            case 2:
                setNickname(value);
                return;
            case 3:
                setEmailActive(Boolean.valueOf(value).booleanValue());
                return;
            case 4:
                setPhoneActive(Boolean.valueOf(value).booleanValue());
                return;
            case 5:
                setPhotoUri(value);
                return;
            case 6:
                setToken(value);
                return;
            case 7:
                setAgree(value);
                return;
            case 8:
                setUserPinRegistered(Boolean.valueOf(value).booleanValue());
                return;
            default:
                return;
        }
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isAgreed() {
        // Any value other than exactly "0", including an empty string, counts as agreed.
        return !TextUtils.equals("0", this.agree);
    }

    public boolean isFullyAgreed() {
        // Example: "2" is fully agreed and "1" is not. A non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(this.agree) > 1;
    }

    public String getAgree() {
        return this.agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setUserPinRegistered(boolean userPinRegistered) {
        this.userPinRegistered = userPinRegistered;
    }

    public boolean isUserPinRegistered() {
        return this.userPinRegistered;
    }

    /**
     * Only cellphone, email, uid, nickname, active and avatar_url are read, and other keys are
     * skipped. The new instance has no listeners yet, so setter notifications here reach no one.
     */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo u = new UserInfo();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                // A JSONException on any key discards the whole result and returns null.
                String value = json.getString(key);
                if (key.equals("cellphone")) {
                    u.setCellphone(value);
                } else if (key.equals("email")) {
                    u.setEmail(value);
                } else if (key.equals("uid")) {
                    u.setUid(value);
                } else if (key.equals("nickname")) {
                    u.setNickname(value);
                } else if (key.equals("active")) {
                    // 1 marks the phone active, 2 marks the email active, 3 marks both, and other
                    // values leave both false. A non-numeric value throws NumberFormatException,
                    // which escapes because only JSONException is caught.
                    switch (Integer.valueOf(value).intValue()) {
                        case 1:
                            u.setPhoneActive(true);
                            break;
                        case 2:
                            u.setEmailActive(true);
                            break;
                        case 3:
                            u.setPhoneActive(true);
                            u.setEmailActive(true);
                            break;
                        default:
                            break;
                    }
                } else if (key.equals("avatar_url")) {
                    u.setAvatarUrl(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return u;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    private void notifyListeners(int fieldType, String value) {
        // Runs synchronously inside the setter. A listener that adds or removes listeners during
        // its callback makes the iterator throw ConcurrentModificationException.
        Iterator<FieldChangeListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onFieldChanged(fieldType, value);
        }
    }
}
