/*
 * Callback contract for how an account flow ended: cancelled, failed with a message, or succeeded.
 */
package com.draberen.common.accounts;

public interface AccountCallback {
    void onCancel(String appname);

    void onFailure(String errorMessage);

    void onSuccess(String accountName);
}
