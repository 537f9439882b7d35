/*
 * Outcome contract: onSuccess carries nothing, while onError carries a code and message.
 */
package com.bytedance.bdturing;

public interface VerifyCallback {

    void onSuccess();

    void onError(int code, String msg);
}
