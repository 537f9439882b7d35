/*
 * Sends a cancel-login token and maps the reply into a CancelRequestResult. create builds a POST
 * carrying the token as the "token" parameter; the base class runs it and calls parseResponse on
 * success or handleSuccess on an error reply, and buildResult combines what they stored with the
 * request state.
 */
package unnamed;

import android.content.Context;

import com.bytedance.sdk.account.PassportUrls;

import org.json.JSONObject;

public class TokenLoginRequest extends BaseAccountRequest {
    AccountSession mUserInfo;
    private JSONObject mData;

    public TokenLoginRequest(Context context, RequestParams3 params, Callback callback) {
        super(context, params, callback);
    }

    public static TokenLoginRequest create(Context context, String cancelToken, LoginListener callback) {
        RequestParams3 params = new RequestParams3.Builder().url(PassportUrls.getCancelLoginUrl())
                .param("token", cancelToken)
                .buildPost();

        TokenLoginRequest request = new TokenLoginRequest(context, params, callback);
        return request;
    }

    protected CancelRequestResult buildResult(boolean success, RequestState state) {
        // Success sets userInfo, failure copies the state's error code and description; resultJson
        // holds the whole reply on both paths, since handleSuccess and parseResponse each store
        // it.
        CancelRequestResult response = new CancelRequestResult(success, 1032);
        if (success) {
            response.userInfo = mUserInfo;
        } else {
            response.errorCode = state.errorCode;
            response.description = state.description;
        }
        response.resultJson = mData;
        return response;
    }

    @Override
    protected void handleSuccess(JSONObject jsonObject, JSONObject data) {
        mData = data;
    }

    @Override
    public void onResult(BaseResult response) {
        reportCancel((CancelRequestResult) response);
    }

    public void reportCancel(CancelRequestResult response) {
        ApiRequestHelper.sendRequest("passport_cancel_login", null, null, response, mCallback);
    }

    @Override
    protected BaseResult createResult(boolean success, RequestState state) {
        return buildResult(success, state);
    }

    @Override
    protected void parseResponse(JSONObject jsonObject, JSONObject dataJson) throws Exception {
        // User info is parsed from both the whole reply and its data object.
        mUserInfo = ResponseParser.UserInfoParser.parse(jsonObject, dataJson);
        mData = jsonObject;
    }
}
