/*
 * Generic account request whose result keeps the raw reply and its data object, plus user info
 * when the data carries a user_id. Factory methods turn a URL and two parameter maps into
 * RequestParams3, choosing GET or POST; the base class runs it, and buildResult can cache a
 * successful reply in CacheStore.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class CommonRequest extends BaseAccountRequest {
    private JSONObject mRawJson;
    private JSONObject mDataJson;
    private AccountSession mUserInfo;

    private CommonRequest(Context context, RequestParams3 params, Callback<CommonResult> callback) {
        super(context, params, callback);
    }

    /**
     * params become query pairs and extraParams the request parameters; force true builds a GET,
     * false a POST.
     */
    private static RequestParams3 buildParams(String url, Map<String, String> params, Map<String, String> extraParams, boolean force) {
        RequestParams3.Builder builder = new RequestParams3.Builder()
                .url(url)
                .queries(params)
                .params(extraParams);
        RequestParams3 requestParams;
        if (force) {
            requestParams = builder.buildGet();
        } else {
            requestParams = builder.buildPost();
        }
        return requestParams;
    }

    public static CommonRequest create(Context context, String url, Map<String, String> params, Map<String, String> extraParams, Callback<CommonResult> callback) {
        // Common device parameters are appended to the URL only on this path, and force is fixed
        // to true, so it always builds a GET.
        url = DeviceParams.appendCommonParams(url);
        RequestParams3 requestParams = buildParams(url, params, extraParams, true);
        return new CommonRequest(context, requestParams, callback);
    }

    public static CommonRequest createWithOptions(Context context, String url, Map<String, String> params, Map<String, String> extraParams, boolean force, Callback<CommonResult> callback) {
        RequestParams3 requestParams = buildParams(url, params, extraParams, force);
        return new CommonRequest(context, requestParams, callback);
    }

    protected CommonResult buildResult(boolean success, RequestState state) {
        CommonResult response = new CommonResult(success, 10055);
        if (!success) {
            response.errorCode = state.errorCode;
            response.description = state.description;
        } else {
            response.userInfo = mUserInfo;
        }
        response.resultJson = mRawJson;
        response.dataJson = mDataJson;

        // Only successful replies are cached, and only with a positive cacheTime; the key comes
        // from the URL actually sent and the value is {"result":...,"data":...}, e.g. cacheTime
        // 60000 expires 60000 ms after currentTimeMillis.
        if (success) {
            if (state.requestParams.cacheTime > 0) {
                String key = CacheStore.buildKey(state.url);
                Map<String, String> queries = state.requestParams.params;
                JSONObject json = new JSONObject();

                try {
                    json.put("result", response.resultJson);
                    json.put("data", response.dataJson);
                    CacheStore.getInstance().put(key, queries, json.toString(), System.currentTimeMillis() + state.requestParams.cacheTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    @Override
    protected void handleSuccess(JSONObject jsonObject, JSONObject data) {
        // Reached from the base error path, where data is the whole reply and jsonObject the data
        // part, so failed results still carry both.
        mRawJson = data;
        mDataJson = jsonObject;
    }

    @Override
    public void onResult(BaseResult response) {
        reportResult((CommonResult) response);
    }

    public void reportResult(CommonResult response) {
        ApiRequestHelper.sendRequest("passport_sdk_common_request", null, null, response, mCallback);
    }

    @Override
    protected BaseResult createResult(boolean success, RequestState state) {
        return buildResult(success, state);
    }

    @Override
    protected void parseResponse(JSONObject jsonObject, JSONObject dataJson) throws Exception {
        mRawJson = jsonObject;
        mDataJson = dataJson;
        // User info is parsed from the whole reply, and only when the data object has a non-empty
        // user_id.
        if (!TextUtils.isEmpty(dataJson.optString("user_id"))) {
            mUserInfo = ResponseParser.UserInfoParser.parse(jsonObject);
        }
    }
}
