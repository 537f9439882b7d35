/*
 * Contract that TwiceVerifyManager drives: GET or POST verification with a header map, showing in
 * an activity, dismissing, and reporting type and ticket.
 */
package com.bytedance.bdturing.twiceverify;

import android.app.Activity;

import java.util.HashMap;

/**
 * 画cha容器
 */
public interface VerifyHandler {

    String getVerifyType();
    String getVerifyTicket();

    void verifyByGet(HashMap<String, String> headers  , VerifyCallback callback);

    void verifyByPost(HashMap<String, String> headers  , VerifyCallback callback);

    void showInActivity(Activity activity, String ticket);


    void dismiss();

    interface VerifyCallback {
    }
}
