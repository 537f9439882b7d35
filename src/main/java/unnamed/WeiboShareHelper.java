/*
 * Implements the share-provider contract for Weibo: it authorizes the user, keeps the access token
 * and posts shared content. authorize uses either the Weibo client's flow, whose AuthCallback
 * persists a valid token, or a web OAuth activity whose result returns through onActivityResult.
 * send posts picture content through StatusUpdateRequest wrapped in ShareCallback. On failure,
 * ShareCallback picks reauthorization, token refresh or passing the error on; on success, it calls
 * recycleBitmaps and reloads the token. The token field is reloaded from WeiboTokenStore at
 * construction, after activity results and after each successful post.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.mitara.notes.share.ShareController;
import com.mitara.notes.share.ShareProvider;
import com.mitara.notes.share.v2.weibo.ShareException;
import com.mitara.notes.share.v2.weibo.ShareListener;
import com.mitara.notes.share.v2.weibo.WeiboManager;
import com.mitara.notes.share.weibo.model.WeiboExceptionBean;
import com.mitara.notes.share.weibo.ui.WeiboOAuthActivity;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesLog;
import com.mitara.notes.utils.ToastHelper;

import java.util.List;

public class WeiboShareHelper implements ShareProvider {

    protected ShareController.ShareParams shareContent;
    protected Oauth2AccessToken token;

    private Context appContext;
    private AuthInfo authInfo;

    private ShareController.ShareParams cachedContent;

    private ShareController.LoginCallback authCallback;

    private Activity activity;

    public WeiboShareHelper(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        initWeibo(activity.getApplicationContext());
    }

    /**
     * Builds the AuthInfo from the app key, redirect URI and requested permission scope, and loads
     * any stored token so send can use it without a fresh login.
     */
    private void initWeibo(Context context) {
        authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        token = WeiboTokenStore.loadToken(context);
    }

    @Override
    public boolean isAuthorized() {
        Oauth2AccessToken token = loadToken();
        return token != null && token.isSessionValid();
    }

    /**
     * 用户授权，forceOAuth 为 true 时强制使用h5授权
     */
    @Override
    public void authorize(final Activity activity, ShareController.LoginCallback callback,boolean forceOAuth) {
        // Stored before branching because both flows report back through this callback, from
        // AuthCallback or from onActivityResult.
        authCallback = callback;
        // Web OAuth runs when forced, when the Weibo app is absent, or when client authorization
        // throws; it starts from the constructor's activity, while only the client flow uses the
        // parameter.
        if (forceOAuth) {
            startOAuthActivity(this.activity);
        } else if (isWeiboAppInstalled()) {
            try {
                WeiboManager.WeiboAppChecker.authorizeClient(activity, new AuthCallback());
            } catch (Exception e) {
                startOAuthActivity(this.activity);
            }
        } else {
            startOAuthActivity(this.activity);
        }
    }

    public void startOAuthActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WeiboOAuthActivity.class);
        // Request code 512 marks this launch; without the Weibo app, authCallback hears the
        // outcome only if the result is passed on to onActivityResult here.
        activity.startActivityForResult(intent,512);
    }

    @Override
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        // The token is reloaded first because either flow may have saved a new one. With the Weibo
        // app installed, the result goes to the SDK and authCallback is not called from here.
        // Otherwise, the web activity's boolean extra decides the callback, and a null Intent
        // counts as failure.
        token = WeiboTokenStore.loadToken(appContext);
        if (isWeiboAppInstalled()) {
            WeiboManager.WeiboAppChecker.authorizeCallback(activity, requestCode, resultCode, data);
        }else{
            if(data == null){
                if(authCallback != null) {
                    authCallback.onResult(false);
                }
                return;
            }
            if(authCallback != null) {
                Bundle bundle = data.getExtras();
                boolean isAuthorized = bundle.getBoolean("weibo_oauth_result_key");
                authCallback.onResult(isAuthorized);
            }
        }
    }

    public void recycleBitmaps() {
        // Each cached bitmap that is non-null and not yet recycled is recycled, so a second call
        // skips them; nothing happens when no content is cached.
        if (cachedContent != null) {
            List<Bitmap> bitmaps = cachedContent.getBitmaps();
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap b = bitmaps.get(i);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
    }

    public Oauth2AccessToken loadToken() {
        return WeiboTokenStore.loadToken(appContext);
    }

    @Override
    public void send(ShareController.ShareParams sharedData, final ShareController.ResultCallback callback) {
        // Null content returns without touching the callback.
        if (sharedData == null) {
            return;
        }
        // The share event is reported before posting, so failed attempts are counted too.
        Tracker.reportEventValue("share_note_purpose", "dest",1);
        shareContent = sharedData;
        StatusApi api = new StatusApi(appContext, "YOUR_WEIBO_APP_KEY", token);
        List<Bitmap> picList = sharedData.getBitmaps();
        // An empty bitmap list takes the text-only path; otherwise the post uses the first image
        // path, not the bitmaps themselves.
        if (picList.size() < 1) {
            sendTextOnly(sharedData, callback, api);
        } else {
            sendWithPic(sharedData, callback, api);
        }
    }

    /**
     * Bridges the upload listener to the caller's ResultCallback, adding token recovery for
     * certain error codes.
     */
    private class ShareCallback implements ShareListener {
        private ShareController.ResultCallback callback;

        public ShareCallback(ShareController.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(ShareException e) {
            String errorMsg = e.getMessage();
            DebugLog.logToCommon("Share_onWeiboException : " + errorMsg);
            try {
                // The message is parsed as error JSON. Any exception while parsing or handling it,
                // such as text that isn't JSON, falls back to reporting the original
                // ShareException. In the refresh and reauthorize branches, the caller's callback
                // is not called from here.
                Gson gson = new Gson();
                WeiboExceptionBean wbeb = gson.fromJson(errorMsg, WeiboExceptionBean.class);
                if (wbeb != null) {
                    DebugLog.logToCommon("Share_onWeiboException : " + wbeb.getError());
                    DebugLog.logToCommon("Share_onWeiboException : " + wbeb.getError_code());
                    // 授权相关错误：刷新令牌或重新授权
                    if (wbeb.getError_code() == 21327 || wbeb.getError_code() == 400) {
                        if (TextUtils.isEmpty(token.getRefreshToken())) {
                            reauthorize();
                        } else {
                            refreshTokenAndResend();
                        }
                    } else if (wbeb.getError_code() == 21332) {
                        reauthorize();
                    } else {
                        callback.onError(e);
                    }
                } else {
                    callback.onError(e);
                }
            } catch (Exception ex) {
                callback.onError(e);
            }
        }

        @Override
        public void onSuccess(String string) {
            // The caller hears of success before bitmaps are recycled and the token is reloaded
            // from the store.
            callback.onSuccess(string);
            recycleBitmaps();
            token = WeiboTokenStore.loadToken(appContext);
        }
    }

    private void sendTextOnly(ShareController.ShareParams sharedData, final ShareController.ResultCallback callback, StatusApi api) {
    }

    private void sendWithPic(ShareController.ShareParams sharedData, final ShareController.ResultCallback callback, StatusApi api) {
        // Sends "0" for both latitude and longitude on a new request carrying the current token
        // field; a fresh ShareCallback ties each post's result to its own caller.
        new StatusUpdateRequest(appContext, "YOUR_WEIBO_APP_KEY", token).send(sharedData.getContent(), sharedData.getImagePaths().get(0),"0","0", new ShareCallback(callback));
    }

    protected void refreshTokenAndResend() {
        // Dismisses the toast notification and logs only whether a stored refresh token exists,
        // not its value.
        ToastHelper.cancelNotification();
        String refreshToken = loadToken().getRefreshToken();
        DebugLog.logDebug("refreshTokenAndResend:  Param present: " + !TextUtils.isEmpty(refreshToken));
    }

    protected void reauthorize() {
        // Dismisses the toast notification and restarts the web OAuth flow on the constructor's
        // activity.
        ToastHelper.cancelNotification();
        startOAuthActivity(activity);
    }

    public boolean isWeiboAppInstalled() {
        return WeiboManager.WeiboAppChecker.isWBAppInstalled();
    }


    /**
     * 点击授权之后，存储授权结果更新token
     */
    class AuthCallback implements WbAuthListener {

        @Override
        public void onComplete(Oauth2AccessToken oauth2AccessToken) {
            token = oauth2AccessToken;
            DebugLog.logDebug("WeiboAuthListener_From_Sina_Client: Token received, refresh token present: " + !TextUtils.isEmpty(token.getRefreshToken()));
            if (token.isSessionValid()) {
                WeiboTokenStore.saveToken(appContext, token);
                WeiboUserStore.getInstance(appContext).saveToken(token,true);
                if(authCallback != null) {
                    authCallback.onResult(true);
                }
            }else{
                if(authCallback != null) {
                    authCallback.onResult(false);
                }
            }
        }

        @Override
        public void onError(com.sina.weibo.sdk.common.UiError e) {
            // Errors and cancellation both report false to the login callback.
            NotesLog.logInfo("WeiboAuthListener", "onWeiboException");
            if (authCallback != null) {
                authCallback.onResult(false);
            }
        }

        @Override
        public void onCancel() {
            NotesLog.logInfo("WeiboAuthListener", "onCancel");
            if (authCallback != null) {
                authCallback.onResult(false);
            }
        }
    }
}
