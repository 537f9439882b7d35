/*
 * BaseResult for a profile change; the session field starts null until assigned.
 */
package unnamed;

/**
 * The user's profile was changed; carries the updated user.
 */
public class UserUpdateEvent extends BaseResult {
    public AccountSession session;

    public UserUpdateEvent(boolean success, int code) {
        super(success, code);
    }
}
