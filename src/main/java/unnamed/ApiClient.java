/*
 * Builds and posts three passport requests: sending an SMS code to a phone number, registering an
 * email account, and signing in with the token returned when a sign-in hit an account pending
 * cancellation. Each method assembles a RequestParams3 POST, wraps it in a BaseAccountRequest
 * subclass with the caller's callback and schedules it. The two nested request types turn the
 * outcome into a result object and report it through ApiRequestHelper under a fixed event name.
 * The context comes from AppContext, so the bridge host must be set before any call.
 */
package unnamed;

import android.content.Context;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.sdk.account.PassportUrls;

import java.util.Map;

import org.json.JSONObject;

/**
 * The passport calls the account screens make themselves: send an SMS code to a phone number, sign in
 * an account whose cancellation is pending (with the token the failed sign-in handed back), and
 * register an email account.
 */
public class ApiClient {

    public void requestCode(String mobile, int type, Map<String, String> extra, SocialLoginTask callback) {
        // Only type is filled in; it later becomes the result's code.
        SocialLoginParams params = new SocialLoginParams(null, null, type, 0, null, 0, 0, null, null);
        // The number is sent encoded with StringUtils.xorHexEncode, with mix_mode set to 1 next to
        // it.
        RequestParams3.Builder b = new RequestParams3.Builder().url(PassportUrls.getSendCodeUrl())
                .param("mobile", StringUtils.xorHexEncode(mobile)).param("type", String.valueOf(type))
                .param("mix_mode", "1");
        // Extra parameters are optional; null adds nothing.
        if (extra != null) {
            b.params(extra);
        }
        new ParamsRequest<>(context(), b.buildPost(), params, "passport_mobile_send_code", callback).scheduleCallback();
    }

    public void emailRegister(String email, String password, String code, int type, EmailRegisterTask callback) {
        EmailRegisterParams params = new EmailRegisterParams(null, null, code, email, null, null, password, type);
        // Email and password are encoded the same way; the verification code goes plain.
        RequestParams3 request = new RequestParams3.Builder().url(DeviceParams.buildUrl("/passport/email/register/v2/"))
                .param("email", StringUtils.xorHexEncode(email)).param("password", StringUtils.xorHexEncode(password))
                .param("code", code).param("type", String.valueOf(type)).param("mix_mode", "1").buildPost();
        new ParamsRequest<>(context(), request, params, "passport_email_register", callback).scheduleCallback();
    }

    public void submitVerifyCode(String token, LoginListener listener) {
        RequestParams3 request = new RequestParams3.Builder().url(PassportUrls.getCancelLoginUrl())
                .param("token", token).buildPost();
        new CancelLoginRequest(context(), request, listener).scheduleCallback();
    }

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    private static final class ParamsRequest<P extends ApiResponse3> extends BaseAccountRequest<ApiResponse2<P>> {
        private final P params;
        private final String event;

        ParamsRequest(Context context, RequestParams3 request, P params, String event, Callback callback) {
            super(context, request, callback);
            this.params = params;
            this.event = event;
        }

        @Override
        protected void handleSuccess(JSONObject data, JSONObject response) {
        }

        @Override
        protected void parseResponse(JSONObject response, JSONObject data) {
        }

        @Override
        protected ApiResponse2<P> createResult(boolean success, RequestState state) {
            // The result's code is the request's own type, so requestCode with type 24 gives a
            // result with code 24 whatever the server said.
            ApiResponse2<P> result = new ApiResponse2<>(success, params.type, params);
            // Error code and message are copied only on failure; a success keeps the defaults.
            if (!success) {
                result.errorCode = state.errorCode;
                result.message = state.errorMessage;
            }
            return result;
        }

        @Override
        public void onResult(ApiResponse2<P> result) {
            // Reports the result under this request's event name with platform mobile.
            ApiRequestHelper.sendRequest(event, "mobile", null, result, mCallback);
        }
    }

    private static final class CancelLoginRequest extends BaseAccountRequest<CancelRequestResult> {
        CancelLoginRequest(Context context, RequestParams3 request, LoginListener listener) {
            super(context, request, listener);
        }

        @Override
        protected void handleSuccess(JSONObject data, JSONObject response) {
        }

        @Override
        protected void parseResponse(JSONObject response, JSONObject data) {
        }

        @Override
        protected CancelRequestResult createResult(boolean success, RequestState state) {
            // Here the code is the request state's error code, success or not.
            CancelRequestResult result = new CancelRequestResult(success, state.errorCode);
            if (!success) {
                result.errorCode = state.errorCode;
                result.message = state.errorMessage;
            }
            return result;
        }

        @Override
        public void onResult(CancelRequestResult result) {
            ApiRequestHelper.sendRequest("passport_cancel_login", "mobile", null, result, mCallback);
        }
    }
}
