/*
 * Gives the account SDK the app's storage, holding only the application context so a passed
 * activity isn't kept alive.
 */
package unnamed;

import android.content.Context;

/**
 * The app's storage handed to the account SDK.
 */
public class NetworkStorage implements StorageHandler {
    private final Context context;

    public NetworkStorage(Context context) {
        this.context = context.getApplicationContext();
    }
}
