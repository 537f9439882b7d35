/*
 * Mutable value passed to AccountListener: only type is fixed, and the other fields are filled per
 * event.
 */
package unnamed;

/**
 * An account change: type 0 login state, 1 platform change (key names the platform), 2 forced logout.
 */
public class AccountEvent {
    public final int type;
    public String key;
    public boolean loggedIn;
    public int errorCode;
    public String errorMessage;

    public AccountEvent(int type) {
        this.type = type;
    }

    public static String forPlatform(String platform) {
        // A null platform becomes the empty string.
        return platform == null ? "" : platform;
    }
}
