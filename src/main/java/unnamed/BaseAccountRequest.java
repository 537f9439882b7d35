/*
 * Runs one account API call end to end: scheduleCallback hands the request to sTaskFactory, whose
 * task calls start, which runs dispatchRequest. dispatchRequest calls execute, which checks the
 * context and network, sends a GET, POST or multipart request built from mRequestParams, reads the
 * response headers and parses the JSON reply, recording errors in the shared mState. Subclasses
 * turn the outcome into a result through parseResponse, handleSuccess and createResult, and report
 * it in onResult. A nonzero error code is first offered to the registered interceptors, which may
 * retry the whole request; otherwise the result is posted with its callback through postEvent.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.NameValuePair;
import com.ss.android.NetworkResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request template for the account network api.
 * <p>
 * Builds and sends the request, parses the response and posts the result
 * to the callback. Subclasses parse the response data and create the result.
 *
 * @param <R> The result that the callback returns.
 */
public abstract class BaseAccountRequest<R extends BaseResult> implements Detachable, Startable {
    /**
     * Each call wraps the request in a RequestTask and submits it immediately; the task's run
     * calls start, so scheduleCallback is what begins the network work.
     */
    private static TaskFactory sTaskFactory = new TaskFactory() {
        @Override
        public Task2 create(Startable request) {
            RequestTask task = new RequestTask(request);
            task.submit();
            return task;
        }
    };

    /**
     * Delivers every result by putting the wrapper in a Message with what = 100 on the handler of
     * AccountManager2; that handler, not this class, passes the wrapper to its callback.
     */
    private static RequestEventListener sEventPoster = new RequestEventListener() {
        @Override
        public void onEvent(ResultWrapper wrapper) {
            Handler handler = AccountManager2.getInstance(AppContext.getInstance().getContext()).getHandler();
            Message msg = Message.obtain(handler, 100);
            msg.obj = wrapper;
            handler.sendMessage(msg);
        }
    };

    protected Context mContext;
    private String mUrl;
    private Task2 mTask;
    /**
     * Collects the URL actually sent, log id, error code, message and decision settings for one
     * attempt; a retry replaces it with a fresh RequestState.
     */
    private RequestState mState;
    private boolean mSuccess;
    /**
     * Cleared by detach, after which the request still runs and posts, but the wrapper carries a
     * null callback.
     */
    protected Callback mCallback;
    /**
     * Set by handleError to the whole JSON reply, so the interceptors in dispatchRequest can
     * inspect it.
     */
    protected JSONObject mResponseJson;
    /**
     * Not final because a retry that adds parameters to a request without a parameter map replaces
     * it with a rebuilt copy.
     */
    protected RequestParams3 mRequestParams;

    public BaseAccountRequest(Context context, RequestParams3 params, Callback callback) {
        // Keeping the application context rather than the caller's avoids holding a short-lived
        // context for as long as the request lives.
        mContext = context.getApplicationContext();
        mUrl = params.url;
        mRequestParams = params;
        mCallback = callback;
        if (mCallback != null) {
            // attach gives the callback a way to call detach on this request.
            mCallback.attach(this);
        }
        mState = new RequestState(params);
    }

    /**
     * Adapts a Startable to the task type so it can be submitted; run only calls start.
     */
    private static class RequestTask extends AbstractTask implements Task2 {
        private Startable mRequest;

        private RequestTask(Startable request) {
            super();
            mRequest = request;
        }

        @Override
        public void run() {
            mRequest.start();
        }
    }

    /**
     * Same steps as executePost, but the file part key and the file path are also handed to
     * AccountRequests.request.
     */
    private NetworkResponse2 executeMultipart(String url, Map<String, String> params, List<NameValuePair> headers, String parameter, String path) throws Exception {
        Map<String, String> parameters = new HashMap<>();
        UrlBuilder urlBuilder = new UrlBuilder(url);

        if (params != null) {
            parameters.putAll(params);
        }

        parameters.put("account_sdk_source", "app");

        if (headers == null) {
            headers = new ArrayList<>();
        }

        if (AppContext.getInstance().isMultiLoginEnabled()) {
            parameters.put("multi_login", "1");
            addMultiSid(headers);
        }
        addHeaders(headers);
        // The CSRF cookie is looked up with the URL as passed in, before the SDK version query is
        // appended.
        addCsrfToken(url, headers);
        urlBuilder.put("passport-sdk-version", 40090);
        url = urlBuilder.toString();
        // The final URL is kept in mState so dispatchRequest can copy it onto the result.
        mState.url = url;

        return AccountRequests.request(Integer.MAX_VALUE, url, parameters, parameter == null ? null : parameter, path, headers);
    }

    /**
     * For GET every parameter, plus the multi-login flag and source, becomes a query pair on the
     * URL; only headers travel separately.
     */
    private NetworkResponse2 executeGet(String url, Map<String, String> params, List<NameValuePair> headers) throws Exception {
        UrlBuilder urlBuilder = new UrlBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.put(entry.getKey(), entry.getValue());
            }
        }

        if (headers == null) {
            headers = new ArrayList<>();
        }

        if (AppContext.getInstance().isMultiLoginEnabled()) {
            urlBuilder.put("multi_login", "1");
            addMultiSid(headers);
        }

        addHeaders(headers);
        addCsrfToken(url, headers);
        urlBuilder.put("account_sdk_source", "app");
        urlBuilder.put("passport-sdk-version", 40090);
        url = urlBuilder.toString();
        mState.url = url;

        return AccountRequests.request(Integer.MAX_VALUE, url, headers);
    }

    /**
     * 过滤params value==null
     */
    private Map<String, String> filterParams(Map<String, String> params, boolean isPublic) {
        // Example with isPublic false: {"a":"1","b":"","":"x"} becomes {"a":"1"}, since empty keys
        // and empty or null values are dropped; with isPublic true it becomes {"a":"1","b":""}. A
        // null or empty map is returned as is.
        Map<String, String> reqParams = params;
        if (reqParams != null && reqParams.size() > 0) {
            Map<String, String> filter = new HashMap<>();
            for (Map.Entry<String, String> entry : reqParams.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    //用于过滤param.value
                    if (isPublic || !TextUtils.isEmpty(entry.getValue())) {
                        filter.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return filter;
        }
        return reqParams;
    }

    /**
     * 二次解包
     */
    private JSONObject extractData(JSONObject response) {
        // A JSONObject "data" is returned as is, a JSONArray is wrapped as {"data":[...]}, and a
        // missing member or any other type, such as a string or number, gives null.
        JSONObject dataJson = null;
        if (response != null && response.has("data")) {
            try {
                Object dataObj = response.opt("data");
                if (dataObj == null) {
                    dataJson = null;
                } else if (dataObj instanceof JSONObject) {
                    dataJson = (JSONObject) dataObj;
                } else if (dataObj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) dataObj;
                    dataJson = new JSONObject();
                    dataJson.put("data", jsonArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataJson;
    }

    /**
     * 解析header信息
     */
    private void handleHeaders(NetworkResponse2 response) {
        // Header names are compared case-insensitively, and any exception here is printed and
        // ignored so header handling does not fail the request.
        if (response != null) {
            try {
                List<NameValuePair> headers = response.getHeaders();
                if (headers != null) {
                    // Cookies are synced just once after the loop, however many set-cookie headers
                    // mention sessionid.
                    boolean isSessionID = false;
                    for (NameValuePair header : headers) {
                        // 多账户
                        if ("x-tt-multi-sids".equalsIgnoreCase(header.getKey())) {
                            String multiSids = header.getValue();
                            if (!TextUtils.isEmpty(multiSids)) {
                                saveMultiSids(multiSids);
                            }
                        }
                        // 保存logid
                        if ("x-tt-logid".equalsIgnoreCase(header.getKey())) {
                            String logid = header.getValue();
                            if (!TextUtils.isEmpty(logid)) {
                                mState.logId = logid;
                            }
                        }
                        // 保存session_sign
                        if ("x-tt-session-sign".equalsIgnoreCase(header.getKey())) {
                            String sessionSign = header.getValue();
                            if (!TextUtils.isEmpty(sessionSign)) {
                                AccountManager2.getInstance(mContext).setSessionSign(sessionSign);
                            }
                        }
                        // 同步登录态
                        if ("set-cookie".equalsIgnoreCase(header.getKey())) {
                            if (!TextUtils.isEmpty(header.getValue()) && header.getValue().contains("sessionid")) {
                                isSessionID = true;
                            }
                        }
                    }
                    if (isSessionID) {
                        WebViewUtils.syncCookies();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveMultiSids(String sids) {
        if (mContext != null) {
            AccountManager2.getInstance(mContext).setMultiSids(sids);
        }
    }

    private void handleError(String message, JSONObject response, JSONObject dataJson) {
        mResponseJson = response;
        // Only the messages "error" and "exception" are parsed; any other non-success message
        // leaves mState unchanged and the call still yields false.
        if ("error".equals(message) || "exception".equals(message)) {
            //错误码转换
            if (dataJson == null) {
                // Falls back to the top-level reply when there is no data object, so both
                // {"data":{"error_code":5}} and a flat {"error_code":5} set the code to 5.
                dataJson = response;
            }

            if (dataJson != null) {
                // error_code is preferred over code; if neither key exists the error code already
                // in mState is kept.
                if (dataJson.has("error_code")) {
                    mState.errorCode = dataJson.optInt("error_code", mState.errorCode);
                } else if (dataJson.has("code")) {
                    mState.errorCode = dataJson.optInt("code", mState.errorCode);
                }
                mState.description = dataJson.optString("description");
                mState.errorMessage = mState.description;
                mState.decisionConf = dataJson.optString("verify_center_decision_conf");
                mState.secondaryDecisionConf = dataJson.optString("verify_center_secondary_decision_conf");

                // handleSuccess is called on this error path as well, so subclasses keep the error
                // JSON for their result.
                handleSuccess(dataJson, response);
            }
        }
    }

    /**
     * Sends any wrapper through sEventPoster, the same path postResult uses.
     */
    public static void postEvent(ResultWrapper wrapper) {
        sEventPoster.onEvent(wrapper);
    }

    /**
     * Only the exact message "success" counts as success; parseResponse runs only when a data
     * object exists, yet success is still true without one.
     */
    private boolean handleResult(JSONObject response, JSONObject dataJson, String message) throws Exception {
        boolean success = false;
        if (!"success".equals(message)) {
            handleError(message, response, dataJson);
        } else {
            if (dataJson != null) {
                parseResponse(response, dataJson);
            }
            success = true;
        }
        return success;
    }

    private NetworkResponse2 executePost(String url, Map<String, String> params, List<NameValuePair> headers) throws Exception {
        // Parameters are copied into a new map, so the added source and multi-login keys never
        // reach the caller's map.
        Map<String, String> parameters = new HashMap<>();
        UrlBuilder urlBuilder = new UrlBuilder(url);

        if (params != null) {
            parameters.putAll(params);
        }

        parameters.put("account_sdk_source", "app");

        if (headers == null) {
            headers = new ArrayList<>();
        }

        if (AppContext.getInstance().isMultiLoginEnabled()) {
            parameters.put("multi_login", "1");
            addMultiSid(headers);
        }
        addHeaders(headers);
        addCsrfToken(url, headers);
        urlBuilder.put("passport-sdk-version", 40090);
        url = urlBuilder.toString();
        mState.url = url;

        return AccountRequests.request(Integer.MAX_VALUE, url, parameters, headers);
    }

    /**
     * Example: a failure stored as -12 gives errorCode -1005 and detailErrorCode -12; a positive
     * code such as 7 only sets detailErrorCode and keeps the result's own errorCode.
     */
    private void fillErrorInfo(BaseResult response) {
        if (response != null) {
            if (mState.errorCode < 0) {
                response.errorCode = -1005;
                //设置错误码
                response.detailErrorCode = mState.errorCode;
                // For ApiResponse2 results the parsed copy receives the same codes, so readers of
                // either object see matching values.
                if (response instanceof ApiResponse2) {
                    ApiResponse3 apiResponse = ((ApiResponse2) response).parsedData;
                    if (apiResponse != null) {
                        apiResponse.errorCode = -1005;
                        apiResponse.detailErrorCode = mState.errorCode;
                    }
                }
            } else if (mState.errorCode > 0) {
                response.detailErrorCode = mState.errorCode;
                if (response instanceof ApiResponse2) {
                    ApiResponse3 apiResponse = ((ApiResponse2) response).parsedData;
                    if (apiResponse != null) {
                        apiResponse.detailErrorCode = mState.errorCode;
                    }
                }
            }

            // For any nonzero code, negative or positive, an empty errorMsg is filled from mState
            // and the error is reported.
            if (mState.errorCode != 0) {
                if (TextUtils.isEmpty(response.errorMsg)) {
                    response.errorMsg = mState.errorMessage != null ? mState.errorMessage : "";
                }

                // 如果不成功，则上传日志
                ApiRequestHelper.reportApiError(mRequestParams.url, null, mState.errorCode, mState.errorMessage);
            }
        }
    }

    /**
     * Runs on the submitted task: builds the result, lets the subclass report it in onResult, then
     * either hands a failed result to an interceptor or posts it.
     */
    private void dispatchRequest() {
        R response = execute();
        if (response != null) {
            if (mState != null) {
                response.url = mState.url;
                //传递logid
                response.logId = mState.logId;
                response.secondaryDecisionConf = mState.secondaryDecisionConf;
            }

            // Falls back to the configured URL when none was built, for instance when the request
            // stopped at the context or network check.
            if (TextUtils.isEmpty(response.url)) {
                response.url = mUrl;
            }

            onResult(response);

            // Interceptors are consulted only for nonzero codes: the one registered for this exact
            // code first, then every registered one in turn; the first to return true owns the
            // result and must call the listener.
            if (mState.errorCode != 0) {
                ResponseInterceptor.Listener listener = new ResponseInterceptor.Listener() {
                    @Override
                    public void onComplete(boolean result, boolean retry, Map<String, String> extraParam) {
                        // A retry merges extraParam into the parameters, starts from a fresh
                        // RequestState and schedules a new task; any other outcome posts the
                        // original result.
                        if (result && retry) {
                            if (extraParam != null && !extraParam.isEmpty()) {
                                if (mRequestParams.params != null) {
                                    mRequestParams.params.putAll(extraParam);
                                } else {
                                    mRequestParams = mRequestParams.newBuilder().params(extraParam).build();
                                }
                            }

                            mState = new RequestState(mRequestParams);
                            BaseAccountRequest.this.scheduleCallback();
                        } else {
                            BaseAccountRequest.this.postResult(response);
                        }
                    }
                };

                JSONObject responseJson = mResponseJson;
                // intercept request
                ResponseInterceptor interceptor = InterceptorRegistry.get(mState.errorCode);
                if (interceptor != null && interceptor.intercept(mState.errorCode, mRequestParams.params, responseJson, listener)) {
                    return;
                }
                //check all interceptors
                for (ResponseInterceptor item : InterceptorRegistry.getAll()) {
                    if (item.intercept(mState.errorCode, mRequestParams.params, responseJson, listener)) {
                        return;
                    }
                }
            }

            postResult(response);
        }
    }

    /**
     * Returns true only for a "success" reply; before sending, a missing context sets -24 and no
     * network sets -12, each with its message.
     */
    private boolean executeRequest() throws Exception {
        if (mContext == null) {
            mState.errorCode = -24;
            mState.errorMessage = "context_is_null";
            return false;
        } else {
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                //无网络
                mState.errorCode = -12;
                mState.errorMessage = "no net work";
                return false;
            }
        }
        NetworkResponse2 networkResponse = null;
        // An unknown method sends nothing, so networkResponse stays null and the -25 branch is
        // taken.
        Map<String, String> params = filterParams(mRequestParams.params, mRequestParams.keepEmptyValues);
        if ("get".equals(mRequestParams.method)) {
            networkResponse = executeGet(mUrl, params, mRequestParams.headers);
        } else if ("post".equals(mRequestParams.method)) {
            networkResponse = executePost(mUrl, params, mRequestParams.headers);
        } else if ("post_file".equals(mRequestParams.method)) {
            networkResponse = executeMultipart(mUrl, params, mRequestParams.headers, mRequestParams.fileKey, mRequestParams.filePath);
        }
        handleHeaders(networkResponse);
        if (networkResponse != null && !StringUtils.isEmpty(networkResponse.getRedirectUrl())) {
            // The reply JSON is parsed from the string returned by getRedirectUrl(); a parse
            // failure throws and is turned into a failure by execute.
            JSONObject jsonObject = new JSONObject(networkResponse.getRedirectUrl());
            JSONObject dataJson = extractData(jsonObject);
            String message = jsonObject.optString("message");
            // Message lookup order: the top-level message; otherwise the message inside data, with
            // data's own data as payload; otherwise the reply counts as success with an empty data
            // object.
            if (!TextUtils.isEmpty(message)) {
                return handleResult(jsonObject, dataJson, message);
            } else if (dataJson != null) {
                String messageTemp = dataJson.optString("message");
                return handleResult(dataJson, extractData(dataJson), messageTemp);
            } else {
                return handleResult(jsonObject, new JSONObject(), "success");
            }
        } else {
            mState.errorCode = -25;
            mState.errorMessage = "response null";
            return false;
        }
    }

    @Override
    public void detach() {
        mCallback = null;
    }

    /**
     * 添加多账户多sid
     */
    public void addMultiSid(List<NameValuePair> headerMap) {
        // Adds the multi-sids header only when a non-empty value is stored; errors are printed and
        // swallowed.
        try {
            String multiSids = null;
            if (mContext != null) {
                multiSids = AccountManager2.getInstance(mContext).getMultiSids();
            }
            if (!TextUtils.isEmpty(multiSids)) {
                headerMap.add(new NameValuePair("x-tt-multi-sids", multiSids));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加CsrfToken
     */
    public void addCsrfToken(String url, List<NameValuePair> headerMap) {
        // Tries passport_csrf_token first, then passport_csrf_token_default, and adds the header
        // only if one of them is non-empty.
        try {
            String token = WebViewUtils.getCookie(url, "passport_csrf_token");
            if (TextUtils.isEmpty(token)) {
                token = WebViewUtils.getCookie(url, "passport_csrf_token_default");
            }
            if (!TextUtils.isEmpty(token)) {
                headerMap.add(new NameValuePair("x-tt-passport-csrf-token", token));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from handleError with the data object, or the whole reply when there is none, and the
     * whole reply, for "error" and "exception" messages.
     */
    protected abstract void handleSuccess(JSONObject dataJson, JSONObject data);

    /**
     * Called on the task before any interceptor or posting, for successful and failed results
     * alike.
     */
    public abstract void onResult(R result);

    /**
     * Called once per execute after the attempt ends; success is whatever executeRequest returned,
     * or false after an exception.
     */
    protected abstract R createResult(boolean success, RequestState state);


    @Override
    public void start() {
        dispatchRequest();
    }

    /**
     * Appends every header from mRequestParams.headers to the given list; exceptions are printed
     * and ignored.
     */
    public void addHeaders(List<NameValuePair> headerMap) {
        try {
            if (this.mRequestParams.headers != null) {
                headerMap.addAll(this.mRequestParams.headers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only for a "success" reply that has a data object; an exception thrown here makes
     * execute build a failed result.
     */
    protected abstract void parseResponse(JSONObject jsonObject, JSONObject dataJson) throws Exception;

    /**
     * The current mCallback is read when posting, so a detach before this point yields a null
     * callback in the wrapper.
     */
    protected void postResult(R result) {
        postEvent(new ResultWrapper(mCallback, result));
    }

    /**
     * Any Throwable, including JSON parse errors, becomes a failure: the code comes from
     * NetworkUtil.getErrorCode, it is reported, and the result is still built and filled.
     */
    public R execute() {
        mSuccess = false;
        try {
            mSuccess = executeRequest();
        } catch (Throwable e) {
            e.printStackTrace();
            mState.errorCode = NetworkUtil.getErrorCode(mContext, e);
            ApiRequestHelper.reportApiError(mRequestParams.url, e, mState.errorCode, "");
            mState.errorMessage = e.getMessage();
        }
        R response = createResult(mSuccess, mState);
        fillErrorInfo(response);
        return response;
    }

    /**
     * Final so every request starts the same way; calling it again, as a retry does, submits
     * another task and replaces mTask.
     */
    public final void scheduleCallback() {
        mTask = sTaskFactory.create(this);
    }
}
