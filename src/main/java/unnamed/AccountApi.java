/*
 * Contract for the two signed-in account calls; each takes a from tag and answers through its
 * callback.
 */
package unnamed;

import com.bytedance.sdk.account.ApiCallback;

import java.util.Map;

/**
 * The signed-in user's passport calls: refresh the account info, log out.
 */
public interface AccountApi {
    void refresh(String from, ApiCallback<AccountInfo> callback);

    void logout(String from, Map<String, String> extra, Callback callback);
}
