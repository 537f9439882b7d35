/*
 * Holds a granted token and the user's profile as public, mutable fields that default to empty
 * strings, plus one check of the expiry against the wall clock.
 */
package unnamed;

/**
 * 用于保存授权回来的token和userId.
 */
public class AccessTokenInfo {

    public String accessToken = "";
    public String userName = "";
    public String userId = "";
    public long expiresAt = 0; // 失效时间
    public String avatarUrl = "";
    public String screenName = "";

    public AccessTokenInfo(String accessToken, String userId, long expiresAt, String avatarUrl, String screenName,
                           String userName) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresAt = expiresAt;
        this.avatarUrl = avatarUrl;
        this.screenName = screenName;
        this.userName = userName;
    }

    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        // expiresAt is treated as seconds and scaled to milliseconds, e.g. 5 becomes 5000; the
        // default 0 always counts as expired.
        return (expiresAt * 1000) < currentTime;
    }

}
