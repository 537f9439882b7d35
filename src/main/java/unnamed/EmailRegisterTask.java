/*
 * Callback type for email registration, typed to an ApiResponse2 that wraps EmailRegisterParams.
 */
package unnamed;

import com.bytedance.sdk.account.TypedApiCallback;

public abstract class EmailRegisterTask extends TypedApiCallback<ApiResponse2<EmailRegisterParams>, EmailRegisterParams> {
}
