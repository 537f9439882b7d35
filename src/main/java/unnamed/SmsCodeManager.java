/*
 * Builds passport POST requests for sending an SMS code and for signing in with it, then runs each
 * one through SmsRequest. Both calls encode the phone number, and the code, with
 * StringUtils.xorHexEncode and add mix_mode "1". The plain values go into an SmsCodeParams, which
 * the request fills from the reply. Wrapped in an ApiResponse2, that object then goes to
 * ApiRequestHelper under the call's event name. The context comes from AppContext, so AppContext
 * must be set up before either call.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.sdk.account.PassportUrls;

import org.json.JSONObject;

/**
 * Passport SMS calls: send a code to a phone number, and sign in with the number and that code.
 */
public final class SmsCodeManager {
    /**
     * Created eagerly and holds no state; each call builds its own params and request objects.
     */
    private static final SmsCodeManager INSTANCE = new SmsCodeManager();

    public static SmsCodeManager getInstance() {
        return INSTANCE;
    }

    public void sendCode(String mobile, int codeType, SmsCodeTask callback) {
        // params keeps the plain number and codeType, while the request only carries the encoded
        // number.
        SmsCodeParams params = new SmsCodeParams(mobile, null, codeType, null);
        RequestParams3 request = new RequestParams3.Builder().url(PassportUrls.getSendCodeUrl())
                .param("mobile", StringUtils.xorHexEncode(mobile)).param("type", String.valueOf(codeType))
                .param("mix_mode", "1").buildPost();
        new SmsRequest(context(), request, params, "passport_mobile_send_code", callback).scheduleCallback();
    }

    public void verifySmsCode(String mobile, String code, String captchaTicket, SmsCodeTask callback) {
        SmsCodeParams params = new SmsCodeParams(mobile, code, null, captchaTicket);
        RequestParams3.Builder b = new RequestParams3.Builder().url(PassportUrls.getSmsLoginUrl())
                .param("mobile", StringUtils.xorHexEncode(mobile)).param("code", StringUtils.xorHexEncode(code))
                .param("mix_mode", "1");
        // The captcha ticket is sent only when it is non-empty; otherwise the request has no
        // captcha field.
        if (!TextUtils.isEmpty(captchaTicket)) {
            b.param("captcha", captchaTicket);
        }
        new SmsRequest(context(), b.buildPost(), params, "passport_mobile_sms_login", callback).scheduleCallback();
    }

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    private static final class SmsRequest extends BaseAccountRequest<ApiResponse2<SmsCodeParams>> {
        /**
         * params is the one result object that the response hooks fill in, and event names the
         * call for ApiRequestHelper.
         */
        private final SmsCodeParams params;
        private final String event;

        SmsRequest(Context context, RequestParams3 request, SmsCodeParams params, String event, SmsCodeTask callback) {
            super(context, request, callback);
            this.params = params;
            this.event = event;
        }

        @Override
        protected void handleSuccess(JSONObject data, JSONObject response) {
            // Fills the login fields from data, then keeps the whole response in responseJson.
            ResponseParser.fillLoginResult(params, data);
            params.responseJson = response;
        }

        @Override
        protected void parseResponse(JSONObject response, JSONObject data) throws Exception {
            params.responseJson = response;
            // User info is parsed only when data has user_id; otherwise result keeps whatever it
            // held before.
            if (data.has("user_id")) {
                params.result = ResponseParser.UserInfoParser.parse(response, data);
            }
        }

        @Override
        protected ApiResponse2<SmsCodeParams> createResult(boolean success, RequestState state) {
            ApiResponse2<SmsCodeParams> result = new ApiResponse2<>(success, params.type, params);
            // Error fields are copied only on failure, so a success keeps ApiResponse2's defaults.
            if (!success) {
                result.errorCode = state.errorCode;
                result.message = state.errorMessage;
            }
            return result;
        }

        @Override
        public void onResult(ApiResponse2<SmsCodeParams> result) {
            // Passes the event name, "mobile" and the callback held by the base class to
            // ApiRequestHelper.
            ApiRequestHelper.sendRequest(event, "mobile", null, result, mCallback);
        }
    }
}
