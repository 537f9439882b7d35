/*
 * Holds one linked sign-in platform for an account: its fixed name, login flag, profile fields,
 * ids, token data and timestamps. A new instance and reset() both leave login false, nickname and
 * platformUid empty and avatar null. clone() and copy() both return the same field-by-field copy
 * made by Object.clone, which works because the class implements Cloneable.
 */
package unnamed;

public class AccountPlatform implements Cloneable {

    /**
     * Platform names in a fixed order; nothing in this class reads the array.
     */
    public static String[] PLATFORMS = {
            "mobile",
            "email",
            "google",
            "facebook",
            "twitter",
            "instagram",
            "line",
            "kakaotalk",
            "vk",
            "tiktok"
    };

    /**
     * Final, so reset() and copies keep the name this instance was built with.
     */
    public final String name;

    public long platformId;

    public boolean login;

    public String nickname;

    public String avatar;

    // 平台用户 id
    public String platformUid;

    // 脱敏后的平台用户 id
    public String secPlatformUid;

    public String createTime;

    public long modifyTime;

    public long expire;

    public long expireIn;

    public long userId;

    public String accessToken;

    public String openId;

    public String scope;

    public static AccountPlatform create(String name) {
        return new AccountPlatform(name);
    }

    public AccountPlatform(String platformName) {
        this.name = platformName;

        this.login = false;
        this.nickname = "";
        this.avatar = null;
        this.platformUid = "";
    }

    /**
     * Clears every mutable field except createTime, which keeps its value.
     */
    public void reset() {
        login = false;
        nickname = "";
        avatar = null;
        platformUid = "";
        secPlatformUid = "";
        expire = 0;
        expireIn = 0;
        userId = 0;
        modifyTime = 0;
        platformId = 0;
        accessToken = null;
        openId = null;
        scope = null;
    }

    @Override
    public String toString() {
        // Labels carry an "m" prefix that the field names themselves do not have.
        return "BDAccountPlatformEntity{" +
                "mName='" + name + '\'' +
                ", mPlatformId=" + platformId +
                ", mLogin=" + login +
                ", mNickname='" + nickname + '\'' +
                ", mAvatar='" + avatar + '\'' +
                ", mPlatformUid='" + platformUid + '\'' +
                ", mSecPlatformUid='" + secPlatformUid + '\'' +
                ", mCreateTIme='" + createTime + '\'' +
                ", mModifyTime=" + modifyTime +
                ", mExpire=" + expire +
                ", mExpireIn=" + expireIn +
                ", mUserId=" + userId +
                ", mAccessToken='" + accessToken + '\'' +
                ", mOpenId='" + openId + '\'' +
                ", mScope='" + scope + '\'' +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Shallow copy: the copy shares the same String references, which is harmless because strings
     * are immutable.
     */
    public AccountPlatform copy() throws CloneNotSupportedException {
        return (AccountPlatform)super.clone();
    }

}
