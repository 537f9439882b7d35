/* Stand-in for the Weibo Android SDK (com.sina.weibo.sdk, io.github.sinaweibosdk:core), which no registry serves: called members only. */
package com.sina.weibo.sdk.common;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
