/*
 * Third-party authorization provider: authorize reports through Callback; also reports enablement
 * and app installation.
 */
package unnamed;

import android.content.Context;

public interface PlatformAuth {

    public interface Callback {
        void onSuccess();
        void onFailure();
    }

    public void authorize(int flags, String account, Callback callback);

    public boolean isEnabled();

    public boolean isAppInstalled(Context context);

}
