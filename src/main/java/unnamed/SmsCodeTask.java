/*
 * Callback type for SMS-code requests, typed to an ApiResponse2 that wraps SmsCodeParams.
 */
package unnamed;

import com.bytedance.sdk.account.TypedApiCallback;

public abstract class SmsCodeTask extends TypedApiCallback<ApiResponse2<SmsCodeParams>, SmsCodeParams> {
}
