/*
 * Adds to the generic API response the session key and where the logout came from, both public
 * fields.
 */
package unnamed;

/**
 * Result of a logout request.
 */
public class LogoutResult extends ApiResponse<ApiResponse3> {
    public String sessionKey;
    public String logoutFrom;

    public LogoutResult(boolean success, int code) {
        super(success, code);
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
