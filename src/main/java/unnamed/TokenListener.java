/*
 * Contract for keeping the signed-in token through its set, change and clear steps.
 */
package unnamed;

/**
 * Keeps the signed-in user's token and tells the app bus when it is set, changed or cleared.
 */
public interface TokenListener {
    void setToken(String token);

    void updateToken(String token);

    void clearToken();
}
