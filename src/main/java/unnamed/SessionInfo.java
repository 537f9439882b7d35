/*
 * Plain holder with public mutable fields; errorCode starts at zero and both strings at null.
 */
package unnamed;

/**
 * Session key or error read from a logout response.
 */
public class SessionInfo {
    public String sessionKey;
    public int errorCode;
    public String errorMessage;
}
