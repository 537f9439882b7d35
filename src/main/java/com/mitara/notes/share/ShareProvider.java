package com.mitara.notes.share;

import android.app.Activity;
import android.content.Intent;

/**
 * One sharing channel, such as Weibo or long Weibo, as created by ShareController.createProvider.
 */
public interface ShareProvider {

    /**
     * Sends the share params and reports the result to callback.
     */
    void send(ShareController.ShareParams msg, ShareController.ResultCallback callback);

    /**
     * Passes an activity result on to this provider.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent i);

    /**
     * Starts authorization and reports the result to callback.
     */
    void authorize(Activity activity, ShareController.LoginCallback callback, boolean relogin);

    /**
     * Check current auth state
     *
     * @return if auth is available
     */
    boolean isAuthorized();

}
