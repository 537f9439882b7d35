/*
 * Callback type for third-party login, typed to an ApiResponse2 that wraps SocialLoginParams.
 */
package unnamed;

import com.bytedance.sdk.account.TypedApiCallback;

public abstract class SocialLoginTask extends TypedApiCallback<ApiResponse2<SocialLoginParams>, SocialLoginParams> {
}
