/*
 * Routes share and login requests to per-platform providers, creating each provider lazily from a
 * ShareController and caching it by ShareType. Every entry point records the chosen provider in
 * currentShare, so onActivityResult can hand authorization results back to whichever provider was
 * used last. onCreate must run first, because it builds the controller that the four entry points
 * use to create providers. share adds its own Weibo toasts and, on success, a database update;
 * shareWithListener leaves the results to the caller.
 */
package com.mitara.notes.share;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mitara.notes.StatusBarActivity;
import com.mitara.notes.data.NotesDbUtils;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.share.ShareController.LoginCallback;
import com.mitara.notes.share.ShareController.ResultCallback;
import com.mitara.notes.share.ShareController.ShareParams;
import com.mitara.notes.share.ShareController.ShareType;
import com.mitara.notes.share.v2.weibo.ShareException;
import com.mitara.notes.share.weibo.model.UserBean;
import com.mitara.notes.share.weibo.model.WeiboExceptionBean;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.utils.ToastHelper.ShareStatus;

import java.util.HashMap;

import unnamed.WeiboUserStore;

public class ShareCenterActivity extends StatusBarActivity {
    /**
     * Exists only between onCreate and onDestroy; providers are created from it on the first use
     * of each ShareType.
     */
    private ShareController shareFactory;
    /**
     * Holds the provider of the most recent login, share, shareWithListener or isReadyToShare
     * call, and stays null until one of those runs.
     */
    private ShareProvider currentShare = null;
    /**
     * Holds one provider per ShareType, filled on demand and reused by later calls.
     */
    private HashMap<ShareType, ShareProvider> shareHandlers = new HashMap<>();

    public void login(ShareType shareType, LoginCallback callback) {
        if(!shareHandlers.containsKey(shareType)) {
            shareHandlers.put(shareType, shareFactory.createProvider(shareType));
        }
        currentShare = shareHandlers.get(shareType);
        currentShare.authorize(this, callback, false);
    }

    public void share(ShareType shareType, final ShareParams params) {
        if(!shareHandlers.containsKey(shareType)) {
            shareHandlers.put(shareType, shareFactory.createProvider(shareType));
        }
        currentShare = shareHandlers.get(shareType);
        // Only WEIBO shows the in-progress toast; other types start without one.
        if (shareType == ShareType.WEIBO) {
            ToastHelper.showShareStatus(ShareStatus.SHAREING, "");
        }
        currentShare.send(params, new ResultCallback() {
            @Override
            public void onError(ShareException e) {
                DebugLog.logMessage("onSharedFailed() Notes-Share-Weibo_Failed: " + e.getMessage().trim());
                try {
                    Gson gson = new Gson();
                    WeiboExceptionBean bean = gson.fromJson(e.getMessage(), WeiboExceptionBean.class);
                    // Any attached bitmap makes the failure a long-weibo one, which has its own
                    // status.
                    if (params.getBitmaps().size() > 0) {// 长微博
                        ToastHelper.showShareStatus(ShareStatus.LONG_WEIBO_SHARED_FAILED, bean.getError_code()+"");
                    }else {
                        ToastHelper.showShareStatus(ShareStatus.SHARED_FAILED, bean.getError_code()+"");
                    }
                } catch (Exception e2) {
                    if (params.getBitmaps().size()>0) {// 长微博
                        ToastHelper.showShareStatus(ShareStatus.LONG_WEIBO_SHARED_FAILED, "");
                    }else {
                        ToastHelper.showShareStatus(ShareStatus.SHARED_FAILED, "");
                    }
                }
            }

            @Override
            public void onSuccess(String result) {
                ToastHelper.showShareStatus(ShareStatus.SHARED_SUCCESS, "");
                // Hands the row update to NotesDbUtils.post. It clears weibo_text on the notes row
                // whose _id equals params.getText().
                NotesDbUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ContentValues values = new ContentValues();
                        values.put("weibo_text", "");
                        getContentResolver().update(NotesProvider.notesFileUri,
                                values, "_id =" + params.getText(), null);
                    }
                });
            }
        });
    }

    /**
     * Does the same provider lookup as share, but the caller's callback gets the raw outcome, with
     * no failure toasts or database update here.
     */
    public void shareWithListener(ShareType shareType, ShareParams params,
            ResultCallback callback) {
        if(!shareHandlers.containsKey(shareType)) {
            shareHandlers.put(shareType, shareFactory.createProvider(shareType));
        }
        currentShare = shareHandlers.get(shareType);
        if (shareType == ShareType.WEIBO) {
            ToastHelper.showShareStatus(ShareStatus.SHAREING, "");
        }
        currentShare.send(params, callback);
    }

    public boolean isReadyToShare(ShareType shareType) {
        if(!shareHandlers.containsKey(shareType)) {
            shareHandlers.put(shareType, shareFactory.createProvider(shareType));
        }
        currentShare = shareHandlers.get(shareType);
        // 判断是否清除了微博Token信息
        if (shareType == ShareType.WEIBO || shareType == ShareType.LONG_WEIBO) {
            WeiboUserStore userStore = WeiboUserStore.getInstance(this);
            UserBean bean = userStore.getCurrentUser();
            // A missing current user or an empty UID counts as signed out. The stored entry is
            // removed and the provider's isAuthorized is not consulted.
            if (bean == null || TextUtils.isEmpty(bean.UID)) {
                userStore.removeUser(bean);
                return false;
            }
        }
        return currentShare.isAuthorized();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null until a provider is used, so earlier results reach only the superclass.
        if (currentShare != null) {
            currentShare.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareFactory = new ShareController(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareFactory = null;
        currentShare = null;
    }
}
