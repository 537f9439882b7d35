/*
 * Coordinates a second verification step from one shared instance. startVerify picks a path by the
 * type of VerifyParams. Post and get items go straight to the installed VerifyHandler with a
 * callback that has no methods. Any other type is stored as the current item and opens
 * TwiceVerifyWebActivity from the item's activity, which reads state back through the getters and
 * calls reset when destroyed. setHandler must run before startVerify.
 */
package com.bytedance.bdturing.twiceverify;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import unnamed.GetVerifyParams;
import unnamed.PostVerifyParams;
import unnamed.VerifyParams;

public class TwiceVerifyManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static TwiceVerifyManager instance;
    private VerifyHandler handler;
    private WindowSize windowSize;
    private VerifyResultListener resultListener;
    private VerifyParams currentVerifyItem;
    private VerifyHandler.VerifyCallback emptyCallback = new VerifyHandler.VerifyCallback() {
    };

    public static TwiceVerifyManager getInstance() {
        if (instance == null) {
            synchronized (TwiceVerifyManager.class) {
                if (instance == null) {
                    instance = new TwiceVerifyManager();
                }
            }
        }
        return instance;
    }

    public void setHandler(VerifyHandler handler) {
        this.handler = handler;
    }

    public interface VerifyResultListener {
        void onSuccess();

        void onFailure(int errorCode, String msg);
    }

    public void startVerify( VerifyParams verifyItem ,  HashMap<String, String> params, VerifyResultListener verifyResultListener) {
        // The listener is replaced on every call, so only the latest caller can be notified.
        resultListener = verifyResultListener;
        if (verifyItem instanceof PostVerifyParams) {
            //非弹窗
            getHandler().verifyByPost(params, emptyCallback);

        } else if (verifyItem instanceof GetVerifyParams) {
            //非弹窗
            getHandler().verifyByGet(params, emptyCallback);
        } else {
            //弹窗
            currentVerifyItem = verifyItem;
            Intent intent = new Intent();
            Activity activity = verifyItem.getActivity();
            intent.setClass(activity, TwiceVerifyWebActivity.class);
            activity.startActivity(intent);
        }
    }

    public boolean hasHandler() {
        return handler != null;
    }

    public VerifyHandler getHandler() {
        return handler;
    }

    public WindowSize getWindowSize() {
        return windowSize;
    }


    public VerifyResultListener getResultListener() {
        return resultListener;
    }

    public VerifyParams getCurrentVerifyItem() {
        return currentVerifyItem;
    }

    /**
     * Clears only the listener and the current item; the handler and window size stay for later
     * verifications.
     */
    public void reset() {
        resultListener = null;
        currentVerifyItem = null;


    }
}
