/*
 * Callback type for mobile login, typed to an ApiResponse2 that wraps MobileLoginParams.
 */
package unnamed;

import com.bytedance.sdk.account.TypedApiCallback;

public abstract class MobileLoginTask extends TypedApiCallback<ApiResponse2<MobileLoginParams>, MobileLoginParams> {
}
