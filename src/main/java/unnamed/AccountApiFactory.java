/*
 * Builds AccountApi instances that turn each call into a request object and schedule it. Nothing
 * is cached, so every call to create or getInstance returns a new anonymous implementation bound
 * to the given context.
 */
package unnamed;

import android.content.Context;

import com.bytedance.sdk.account.ApiCallback;
import com.bytedance.sdk.account.LogoutRequest;

import java.util.Map;

/**
 * Makes the AccountApi that sends the account info and logout requests.
 */
public final class AccountApiFactory {
    private AccountApiFactory() {
    }

    public static AccountApi create(final Context context) {
        return new AccountApi() {
            @Override
            public void refresh(String from, ApiCallback<AccountInfo> callback) {
                AccountInfoRequest.build(context, from, callback).scheduleCallback();
            }

            @Override
            public void logout(String from, Map<String, String> extra, Callback callback) {
                LogoutRequest.create(context, from, extra, callback).scheduleCallback();
            }
        };
    }

    public static AccountApi getInstance() {
        // Depends on the context that AppContext holds at the time of the call.
        return create(AppContext.getInstance().getContext());
    }
}
