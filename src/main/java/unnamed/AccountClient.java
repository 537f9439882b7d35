/*
 * Reaches the user store of AccountManager2 through AccountService lookups. Instances hold only an
 * application context and forward listener registration and token reads to that store.
 */
package unnamed;

import android.content.Context;

/**
 * Entry point to the account SDK's user store, and a context-bound handle on it.
 */
public final class AccountClient {
    private final Context context;

    private AccountClient(Context context) {
        // Keeping the application context stops a handle from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static AccountClient getInstance(Context context) {
        // Returns a new handle on each call; the state lives in the store, not here.
        return new AccountClient(context);
    }

    public void register(AccountListener listener) {
        getService(context).addListener(listener);
    }

    /** The signed-in user's session key ("" when signed out). */
    public String getToken() {
        return getService(context).getSessionKey();
    }

    public static AccountService getService(Context context) {
        return AccountManager2.getInstance(context);
    }

    public static AccountService getService() {
        return getService(AppContext.getInstance().getContext());
    }
}
