/*
 * Posts a long Weibo article and reports the outcome through a ResultCallback. send keeps the
 * callback and params in fields, then postLongWeibo copies the bean's fields and the inherited
 * token's access token into form parameters and posts them asynchronously. The reply handler
 * counts a result code of 100000 as success. Token error codes go to the inherited reauthorize or
 * refreshTokenAndResend instead of the callback. Every other outcome reaches onError as a
 * ShareException wrapping the body or the throwable text.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitara.notes.http.SmartAsyncHttpClient;
import com.mitara.notes.share.ShareController.ResultCallback;
import com.mitara.notes.share.ShareController.ShareParams;
import com.mitara.notes.share.v2.weibo.ShareException;
import com.mitara.notes.share.weibo.model.LongWeiboCreateBean;
import com.mitara.notes.share.weibo.model.LongWeiboCreateResultBeanWithoutData;
import com.mitara.notes.share.weibo.model.WeiboExceptionBean;
import com.mitara.notes.utils.CharsetUtils;
import com.mitara.notes.utils.DebugLog;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

public class LongWeiboSender extends WeiboShareHelper {

    private SmartAsyncHttpClient httpClient;
    private ResultCallback callback;

    public LongWeiboSender(Activity activity) {
        super(activity);
        // The field has no initializer, so this check always passes and each sender gets its own
        // client.
        if (null == httpClient) {
            httpClient = new SmartAsyncHttpClient();
        }
    }

    @Override
    public void send(ShareParams params, ResultCallback callback) {
        // A null params returns without ever calling the callback.
        if (null == params) {
            return;
        }
        // The handler reads this field, not a parameter, so a second send before the first reply
        // makes the first reply report to the second callback.
        this.callback = callback;
        shareContent = params;
        final LongWeiboCreateBean bean = shareContent.getWeiboBean();
        postLongWeibo(bean);
    }

    private void postLongWeibo(LongWeiboCreateBean bean) {
        RequestParams params = new RequestParams();

        params.put("uid", bean.getUid());
        params.put("title", bean.getTitle());
        params.put("content", bean.getContent());
        params.put("biz_id", bean.getBiz_id());
        params.put("source", bean.getSource());
        params.put("object", bean.getObject());
        params.put("uniq_id", bean.getUniq_id());

        // Both logs run before access_token is added, so the token never appears in them.
        DebugLog.logDebug("uniq_id put-> " + bean.getUniq_id());

        DebugLog.logDebug("LongWeibo: requestParams : " + params.toString());

        params.put("access_token", token.getAccessToken());

        httpClient.post("https://api.weibo.com/proxy/article/create.json", params,
        new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = CharsetUtils.bytesToString(bytes);
                DebugLog.logDebug("LongWeibo: success: " + result);
                // With no callback the success body is only logged and never parsed.
                if (callback != null) {
                    try {
                        LongWeiboCreateResultBeanWithoutData data = new Gson().fromJson(result,
                                LongWeiboCreateResultBeanWithoutData.class);
                        // An empty body makes Gson return null, so getCode throws, the catch runs
                        // and the raw result still reaches onError.
                        if (data.getCode() == 100000) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(new ShareException(result));
                        }
                    } catch (Exception e) {
                        DebugLog.logToCommon("LongWeiboCreateResultBean Error: " + e.getLocalizedMessage());
                        callback.onError(new ShareException(result));
                    }

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A body is parsed as an error payload; with no body only the throwable is
                // reported.
                if (bytes != null) {
                    String response = CharsetUtils.bytesToString(bytes);
                    try {
                        WeiboExceptionBean exceptionBean = new Gson().fromJson(response, WeiboExceptionBean.class);
                        DebugLog.logToCommon("Share_onWeiboException : " + exceptionBean.getError());
                        DebugLog.logToCommon("Share_onWeiboException : " + exceptionBean.getError_code());
                        // Codes 21327 and 400 leave the callback untouched, so the outcome then
                        // depends on the inherited token methods.
                        if (exceptionBean.getError_code() == 21327 ||
                            exceptionBean.getError_code() == 400) {
                            // refresh the token when possible, otherwise authorize again
                            if (TextUtils.isEmpty(token.getRefreshToken())) {
                                reauthorize();
                            } else {
                                refreshTokenAndResend();
                            }

                        } else if (exceptionBean.getError_code() == 21332) {
                            // 21332 goes straight to reauthorize whether or not a refresh token
                            // exists.
                            reauthorize();
                        } else {
                            if (callback != null) {
                                ShareException ex = new ShareException(response);
                                callback.onError(ex);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logToCommon("LongWeiboError: " + e.getLocalizedMessage());
                        if (callback != null) {
                            // A body that is not error JSON is wrapped with code 8899; line breaks
                            // are dropped and double quotes become '=' so the text stays inside
                            // the JSON string, e.g. bad "x" becomes {"error":"bad
                            // =x=","error_code":8899}.
                            response = String.format(Locale.ENGLISH, "{\"error\":\"%s\",\"error_code\":%d}",
                                    response.replace("\r", "").replace("\n", "").replace("\"", "="), 8899);

                            ShareException ex = new ShareException(response);
                            callback.onError(ex);
                        }

                    }
                    // The failure body is logged after it has been handled.
                    DebugLog.logDebug("LongWeibo: failed: " + response);
                } else if (callback != null) {
                    // String.valueOf gives "null" for a missing throwable, so onError always gets
                    // a message.
                    callback.onError(new ShareException(String.valueOf(throwable)));
                }
            }
        });
    }

}
