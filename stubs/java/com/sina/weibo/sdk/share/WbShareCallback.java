/* Stand-in for the Weibo Android SDK (com.sina.weibo.sdk, io.github.sinaweibosdk:core), which no registry serves: called members only. */
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
