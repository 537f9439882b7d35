/*
 * Shares a note as a web page. onProgress makes sure an account and ticket exist, startShareTask
 * loads the note preview and scans its attached images for a QR code, and uploadWebpage sends an
 * UploadBatch and turns the server reply into a text share intent. Success, failures and
 * completion report back through the ActivityHost, which saves content and launches the intent.
 * onComplete cancels both the preview loader and the uploader.
 */
package com.mitara.notes;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitara.notes.base.R;
import com.mitara.notes.share.AndroidQRCodeReader;
import com.mitara.notes.share.SharePreviewLoader;
import com.mitara.notes.share.webpage.AccountProvider;
import com.mitara.notes.share.webpage.UploadBatch;
import com.mitara.notes.share.webpage.WebpageUploadResult;
import com.mitara.notes.share.webpage.WebpageUploader;
import com.mitara.notes.share.weibo.model.Bring2ShareActivityBean;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;

import java.util.ArrayList;

import unnamed.NotesStorage;

public class WebpageSharePresenter implements ProgressListener {

    private Context context;
    private AccountProvider account;

    private WebpageUploader uploader;
    private WebpageUploadResult uploadResult;
    private SharePreviewLoader shareManager;
    private ActivityHost listener;

    /**
     * Note id of the latest share task; it stays -1 until startShareTask runs.
     */
    private long pendingNoteId = -1;

    public WebpageSharePresenter(Context context, ActivityHost listener, AccountProvider account) {
        this.listener = listener;
        this.context = context;
        this.account = account;
        this.uploader = new WebpageUploader(context, account);
        this.shareManager = new SharePreviewLoader(this.context);
    }

    @Override
    public void onProgress(long noteId) {
        // Without an account object, the user is told to log in, the ticket is dropped and the
        // login screen opens; no share starts.
        if (account.getAccountObject() == null) {
            Toast.makeText(context, R.string.login_cloud_to_share_to_webpage, Toast.LENGTH_SHORT).show();
            account.clearTicket();
            account.launchLogin(listener.getActivity());
            return;
        }

        if (listener != null) {
            listener.refresh();
        }
        // When the account has changed, the old ticket is cleared and the new account id saved
        // before a fresh ticket is requested.
        if (account.isAccountChanged()) {
            account.clearTicket();
            account.saveAccountId(account.getAccountName());
            account.requestTicket(context);
        }
        // The ticket is re-read right after requestTicket; if it is still empty, the share is
        // abandoned after saving content.
        if (TextUtils.isEmpty(account.getTicket())) {
            account.requestTicket(context);
            if (!TextUtils.isEmpty(account.getTicket())) {
                startShareTask(noteId);
            } else {
                listener.saveContent();
                DebugLog.logMessage("Fail to get ticket");
            }
        } else {
            startShareTask(noteId);
        }
    }

    private void startShareTask(long noteId) {
        pendingNoteId = noteId;
        // Each share gets its own anonymous callback, so scanFound starts at 0 for every task.
        shareManager.start(noteId, listener.isSelectionMode(), new SharePreviewLoader.DetailCallback() {
            private int scanFound = 0;
            @Override
            public void onDetailLoaded(WebpageShareParams result) {
                // 扫描附件图片，判断是否包含二维码
                AndroidQRCodeReader androidQRCodeReader = new AndroidQRCodeReader();
                // Stops at the first attachment that decodes as a QR code, so scanFound is 1 if
                // any image has one and 0 otherwise; paths are relative to
                // NotesStorage.ATTACH_FOLDER.
                for (String imagePath : result.imagePaths) {
                    if(androidQRCodeReader.decode(NotesStorage.ATTACH_FOLDER + "/" + imagePath) != null) {
                        scanFound = 1;
                        break;
                    }
                }
            }

            @Override
            public void onPreviewReady(WebpageShareParams result) {
                // scanFound is read here, so it reflects the scan only if onDetailLoaded ran
                // first.
                uploadWebpage(result,listener.isSelectionMode(), scanFound);
            }
        });
    }

    public void uploadWebpage(WebpageShareParams result, boolean isSingle, final int containsQrCode) {
        final String title = result.title;
        String content = result.content;
        ArrayList<String> imagePaths = result.imagePaths;
        String summary = result.summary;
        int imageCount = result.imageCount;
        final String weiChatContent = result.weiChatContent;
        // The preview fields, the selection flag and the QR marker go to the server in one batch.
        UploadBatch batch = new UploadBatch(title,content,summary,imageCount,isSingle,containsQrCode,imagePaths);
        uploader.start(batch, new WebpageUploader.UploadCallback() {
            @Override
            public void onEmptyResult(WebpageUploadResult result) {
                // A null reply is handled as a server error.
                if (result == null) {
                    onResultError(null);
                    return;
                }
                uploadResult = result;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String title2 = NotesHelper.truncateTitle(title);
                // The URL from the reply is used both in the plain-text template and in the share
                // bean.
                final String shareUrl = uploadResult.getData().getUrl();
                intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_webpage_templet,
                        title2, shareUrl));
                // 封装参数
                Bring2ShareActivityBean share = new Bring2ShareActivityBean();
                share.setTt_url(shareUrl);
                share.setLimitTitle(title2);
                share.setWeiChatContent(weiChatContent);
                share.setLongWeiboContentWithHtml(uploadResult.getData().getWeiboContent());
                share.setNotesTitle(title);
                share.setLongUrl(uploadResult.getData().getLongUrl());
                share.setTitle(uploadResult.getData().getTitle());
                share.setMiSContainsQRcode(containsQrCode);
                intent.putExtra("bing_2_share_content", share);
                // The intent is launched only while the host is still editing; otherwise the reply
                // is kept in uploadResult and nothing is shown.
                if (listener.isEditing()) {
                    listener.startIntent(intent);
                    listener.saveContent();
                }
            }

            @Override
            public void onResultError(WebpageUploadResult result) {
                listener.saveContent();
                // A null result means there was no server reply, so a generic failure toast is
                // shown.
                if (result == null) {
                    DebugLog.logToCommon("Notes_ShareWebpage:  服务器不可用");
                    int shareWebpageFailed = R.string.share_to_webpage_failed;
                    Toast.makeText(context, shareWebpageFailed, Toast.LENGTH_SHORT).show();
                    return;
                }
                DebugLog.logToCommon("Notes_ShareWebpage:  ErrorCode:" + result.getResultCode() + "  ErrorMessage:" + result.getError().getMessage());
                // A not-logged-in message clears the ticket and refreshes the title instead of
                // showing a toast.
                if (result.getError().getMessage().equals("未登录")) {
                    account.clearTicket();
                    listener.updateTitle();
                } else {
                    int shareWebpageFailed = R.string.share_to_webpage_failed;
                    // Known error codes pick a more specific message; any other code keeps the
                    // generic failure text.
                    switch (result.getError().getCode()) {
                        case "2230":
                            shareWebpageFailed = R.string.share_failed_null_content;
                            break;
                        case "903":
                            shareWebpageFailed = R.string.share_failed_request_many;
                            break;
                        case "2224":
                            shareWebpageFailed = R.string.toast_sensitive_words;
                            break;
                        default:
                            break;
                    }
                    Toast.makeText(context, shareWebpageFailed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int i, String s) {
                // Transport failures save content and show the network error toast, ignoring the
                // code and message.
                listener.saveContent();
                Toast.makeText(context, context.getResources().getString(R.string.toast_net_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onComplete() {
        // Cancels loading and upload before leaving selection mode and saving.
        shareManager.cancel();
        uploader.cancel();
        listener.exitSelectionMode();
        listener.saveContent();
    }

    /**
     * Plain holder for the preview fields handed over by SharePreviewLoader callbacks and unpacked
     * by uploadWebpage.
     */
    public static class WebpageShareParams {
        public String title;
        public String content;
        public String summary;
        public String weiChatContent;
        public ArrayList<String> imagePaths;
        public int imageCount;
    }
}
