/*
 * Callback contract for AccountEvent deliveries from AccountService.dispatchToListeners.
 */
package unnamed;

/**
 * Hears the account SDK's login, logout and platform events.
 */
public interface AccountListener {
    void onAccountEvent(AccountEvent event);
}
