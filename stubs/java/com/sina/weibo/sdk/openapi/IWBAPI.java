/* Stand-in for the Weibo Android SDK (com.sina.weibo.sdk, io.github.sinaweibosdk:core), which no registry serves: called members only. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo, SdkListener listener);

    boolean isWBAppInstalled();

    void authorize(Activity activity, WbAuthListener listener);

    void authorizeClient(Activity activity, WbAuthListener listener);

    void authorizeWeb(Activity activity, WbAuthListener listener);

    void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data);

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);

    void doResultIntent(Intent data, WbShareCallback callback);
}
