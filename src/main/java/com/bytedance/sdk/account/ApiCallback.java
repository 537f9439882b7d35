/*
 * Routes a finished request result to the subclass hooks: a success goes to onSuccess, and a
 * failure goes either to onErrorMessage with a prompt text or to onError with the result's
 * errorCode. The three deprecated query hooks default to "no message", so unless a subclass
 * overrides them every failure ends in onError.
 */
package com.bytedance.sdk.account;

import unnamed.BaseResult;
import unnamed.Callback;

/**
 * 结果回调基类。
 */
@SuppressWarnings("DeprecatedIsStillUsed")
public abstract class ApiCallback<T extends BaseResult> extends Callback<T> {

    @Override
    public void dispatch(final T result) {
        if (result.success) {
            onSuccess(result);
        } else {
            // 有错误提示
            if (hasErrorMessage(result)) {
                // The message path needs both hasErrorMessage and isMessageError to return true.
                // If either is false, the failure falls back to onError with the raw errorCode.
                if (isMessageError(result)) {
                    onErrorMessage(result, getErrorMessage(result));
                } else {
                    onError(result, result.errorCode);
                }
            } else {
                onError(result, result.errorCode);
            }
        }
    }

    /**
     * 请求成功
     */
    public abstract void onSuccess(T result);

    /**
     * 请求遇到错误
     *
     * @param errorCode 错误码
     */
    public abstract void onError(T response, int errorCode);

    /**
     * 是否存在错误提示
     */
    @Deprecated
    public boolean hasErrorMessage(T response) {
        return false;
    }

    /**
     * 获取错误提示
     */
    @Deprecated
    public String getErrorMessage(T response) {
        return null;
    }

    /**
     * 当前是否在提示错误
     */
    @Deprecated
    public boolean isMessageError(T response) {
        return false;
    }

    /**
     * 请求遇到错误，且本地需要提示
     *
     * @param errorResponse 返回结果
     * @param message       用于提示的错误信息
     */
    @Deprecated
    public void onErrorMessage(T errorResponse, String message) {
    }
}
