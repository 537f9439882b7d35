/*
 * Builds and runs a logout POST whose parameters are the common device parameters, the logout_from
 * value and any caller parameters. handleSuccess and parseResponse write into the shared
 * sessionInfo, and buildRequest reads it back into a LogoutResult, so the result carries only what
 * those hooks stored before createResult runs. onResult passes that result to ApiRequestHelper
 * under the "passport_logout" name, together with the stored callback.
 */
package com.bytedance.sdk.account;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiRequestHelper;
import unnamed.BaseAccountRequest;
import unnamed.BaseResult;
import unnamed.DeviceParams;
import unnamed.LogoutResult;
import unnamed.RequestState;
import unnamed.ResponseParser;
import unnamed.Callback;
import unnamed.RequestParams3;
import unnamed.SessionInfo;

/**
 * 退出登录请求
 */
public class LogoutRequest extends BaseAccountRequest {

    /**
     * Written by the parse hooks and read by buildRequest. It is created in the instance
     * initializer, so it is never null when either side runs.
     */
    private SessionInfo sessionInfo;
    private String logoutFrom;

    {
        sessionInfo = new SessionInfo();
    }

    @Override
    public void onResult(BaseResult result) {
        send((LogoutResult) result);
    }

    @Override
    protected BaseResult createResult(boolean success, RequestState state) {
        return buildRequest(success, state);
    }

    private LogoutRequest(Context context, RequestParams3 params, String logoutFrom, Callback<LogoutResult> callback) {
        super(context, params, callback);
        this.logoutFrom = logoutFrom;
    }

    @SuppressWarnings("unused")
    public static LogoutRequest create(Context context,
                                       String logoutFrom,
                                       Map params,
                                       Callback<LogoutResult> callback) {
        // Parameters are added in this order: common device params, then logout_from, then the
        // caller's map.
        RequestParams3 requestParams = new RequestParams3.Builder()
                .url(PassportUrls.getLogoutUrl())
                .params(DeviceParams.getCommonParams())
                .param("logout_from", logoutFrom)
                .params(params)
                .buildPost();

        return new LogoutRequest(context, requestParams, logoutFrom, callback);
    }

    protected LogoutResult buildRequest(boolean success, RequestState state) {
        // On success only the session key is copied. On failure, errorCode and message are
        // overwritten from sessionInfo. logoutFrom is copied in both cases.
        LogoutResult result = new LogoutResult(success, 10001);

        if (success) {
            result.setSessionKey(sessionInfo.sessionKey);
        } else {
            result.errorCode = sessionInfo.errorCode;
            result.message = sessionInfo.errorMessage;
        }

        result.logoutFrom = logoutFrom;

        return result;
    }

    @Override
    protected void handleSuccess(JSONObject data, JSONObject extra) {
        ResponseParser.fillSessionInfo(sessionInfo, data, extra);
    }

    @Override
    protected void parseResponse(JSONObject data, JSONObject extra) throws Exception {
        // optString gives an empty string, not null, when "session_key" is absent.
        sessionInfo.sessionKey = data.optString("session_key");
    }

    public void send(LogoutResult result) {
        ApiRequestHelper.sendRequest("passport_logout",
                null, null,
                result,
                mCallback);
    }
}
