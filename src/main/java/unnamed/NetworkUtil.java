/*
 * Delegates the network checks for account requests: availability goes to the common helper, and
 * error codes go to the account client that AppContext holds.
 */
package unnamed;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.sdk.account.ApiClient;

/**
 * Network checks for account requests: availability, and a failure turned into an error code.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** The host client's code for the failure; -1 when it has none. */
    public static int getErrorCode(Context context, Throwable throwable) {
        ApiClient client = AppContext.getInstance().getAccountApi();
        int code = client == null ? 0 : client.toErrorCode(context, throwable);
        // Both a missing client and a client answer of 0 end as -1, so 0 never reaches callers.
        return code != 0 ? code : -1;
    }
}
