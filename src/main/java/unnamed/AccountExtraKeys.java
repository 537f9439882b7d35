/*
 * Holds constants the account code shares: the system account type string and the account flow's
 * navigation states.
 */
package unnamed;

/** Keys shared by the account code: the Android account type of the cloud account. */
public class AccountExtraKeys {
    /** One value for the authenticator xml, the sync adapters and every account lookup. */
    public static final String ACCOUNT_TYPE = "com.draberen.notet.account";

    /** Which screen of the account flow is waiting for the user. */
    public enum NavigationState {
        NA,
        PROMPT
    }
}
