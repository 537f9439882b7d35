package unnamed;

import com.bytedance.sdk.account.ApiCallback;

/** Receives the result of {@link ApiClient#submitVerifyCode}. */
public abstract class LoginListener extends ApiCallback<CancelRequestResult> {
}
