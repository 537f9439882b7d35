/*
 * BaseResult that also carries a session field, left null by the constructor.
 */
package unnamed;

/**
 * A result that carries the signed-in user; the account manager takes the user from it.
 */
public class UserInfoEvent extends BaseResult {
    public AccountSession session;

    public UserInfoEvent(boolean success, int code) {
        super(success, code);
    }
}
