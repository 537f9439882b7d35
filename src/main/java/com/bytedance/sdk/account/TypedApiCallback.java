/*
 * Adapts ApiCallback to responses that carry a parsed ApiResponse3 payload: success and error are
 * forwarded to handleSuccess and onApiError. The deprecated message hooks read the payload:
 * hasErrorMessage maps to isServiceError, isMessageError maps to needsVerify, and the prompt text
 * is the payload's ticket field. As a result, dispatch calls onErrorMessage only when both flags
 * are set.
 */
package com.bytedance.sdk.account;

import unnamed.ApiResponse;
import unnamed.ApiResponse3;

public abstract class TypedApiCallback<T extends ApiResponse<K>, K extends ApiResponse3>
        extends ApiCallback<T> {

    @Override
    public void onError(T response, int errorCode) {
        onApiError(response, errorCode);
    }

    @Deprecated
    @Override
    public boolean hasErrorMessage(T response) {
        return hasRetryFlag(response);
    }

    @Deprecated
    @Override
    public String getErrorMessage(T response) {
        return getErrorMsg(response);
    }

    @Deprecated
    @Override
    public boolean isMessageError(T response) {
        return hasFallbackFlag(response);
    }

    @Deprecated
    public final boolean hasRetryFlag(T response) {
        // A null response, or one without parsedData, counts as no flag, so dispatch falls through
        // to onApiError.
        if (response != null && response.parsedData != null) {
            return response.parsedData.isServiceError();
        }
        return false;
    }

    @Deprecated
    public final boolean hasFallbackFlag(T response) {
        if (response != null && response.parsedData != null) {
            return response.parsedData.needsVerify();
        }
        return false;
    }

    @Deprecated
    public final String getErrorMsg(T response) {
        if (response != null && response.parsedData != null) {
            return response.parsedData.ticket;
        }
        return null;
    }

    @Override
    public void onSuccess(T response) {
        handleSuccess(response);
    }

    public abstract void handleSuccess(T response);

    public abstract void onApiError(T response, int errorCode);
}
