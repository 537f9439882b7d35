/*
 * Carries the outcome of a third-party platform authorisation; success and code go to BaseResult,
 * and the token fields are set after construction.
 */
package unnamed;

/**
 * Result of authorising a third-party platform for the signed-in user.
 */
public class PlatformLoginEvent extends BaseResult {
    public String platform;
    public int platformAppId;
    public String accessToken;
    public long expiresIn;
    public String openId;
    public String scopes;

    public PlatformLoginEvent(boolean success, int code) {
        super(success, code);
    }
}
