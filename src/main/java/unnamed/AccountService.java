/*
 * Contract for the single signed-in user: reads of session fields, a listener list that
 * dispatchToListeners feeds, and calls that refresh, replace or end the session.
 */
package unnamed;

/**
 * The signed-in user as the account SDK keeps it (AccountManager2): state, listeners, refresh and logout.
 */
public interface AccountService {
    boolean isLogin();

    String getUserName();

    String getSecUserId();

    String getSessionKey();

    String getAvatarUrl();

    AccountSession getUserSession();

    void addListener(AccountListener listener);

    void removeListener(AccountListener listener);

    void dispatchToListeners(AccountEvent event);

    void updateUserInfo(AccountSession info, boolean fromAccountApi);

    void requestRefresh(String from);

    void logout(boolean status);

    void addUpdatedSecUid(String secUid);
}
