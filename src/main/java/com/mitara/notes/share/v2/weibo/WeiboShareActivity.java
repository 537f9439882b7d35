/*
 * Shares note content to Weibo in a single step. onCreate builds a message from the launching
 * intent's text and an optional image file path, then hands it to the shared SDK instance. The
 * outcome comes back through either onActivityResult or onNewIntent, and both pass it to
 * doResultIntent, which calls one of this activity's three WbShareCallback methods. Each of those
 * finishes the activity, showing a toast first for success or failure.
 */
package com.mitara.notes.share.v2.weibo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.mitara.notes.StatusBarActivity;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ToastHelper;

public class WeiboShareActivity extends StatusBarActivity implements WbShareCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String text = "";
        // If reading the text extra fails for any reason, the text stays empty and the default
        // caption below is used, so the share still goes ahead.
        try {
            text = (String) NotesHelper.getExtra(intent, Intent.EXTRA_TEXT);
        } catch (Exception e) {
        }

        WeiboMultiMessage message = new WeiboMultiMessage();
        // Null or empty text falls back to the image caption resource, so the message always has a
        // text part.
        TextObject textObject = buildTextObject(TextUtils.isEmpty(text)
              ? getResources().getString(R.string.weibo_share_image) : text);
        message.textObject = textObject;

        ImageObject imageObject = buildImageObject(intent);
        if (imageObject != null) {
            message.imageObject = imageObject;
        }

        if (!WeiboManager.wbapi.isWBAppInstalled()) {
            CookieManager cookieManager = CookieManager.getInstance();
            // without the Weibo app, sharing goes through the web page, so clear its session cookies
            cookieManager.removeAllCookie();
        }
        WeiboManager.wbapi.shareMessage(this, message, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WeiboManager.wbapi.doResultIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The share result can also arrive as a new intent to this activity. After passing it on,
        // the activity finishes.
        WeiboManager.wbapi.doResultIntent(intent, this);
        finish();
    }

    private TextObject buildTextObject(String text) {
        TextObject object = new TextObject();
        object.text = text;
        return object;
    }

    /**
     * Returns null, which makes the share text-only, when the image_FileName extra is missing,
     * empty or can't be read. The path is URL-decoded first, so a value like a%20b.jpg becomes a
     * b.jpg.
     */
    private ImageObject buildImageObject(Intent intent) {
        try {
            String path = Uri.decode((String) NotesHelper.getExtra(intent, "image_FileName"));
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            ImageObject object = new ImageObject();
            object.imagePath = path;
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onComplete() {
        ToastHelper.showToast(getResources().getString(R.string.sinaweibo_share_success), Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void onError(UiError error) {
        ToastHelper.showToast(getResources().getString(R.string.sinaweibo_share_failed), Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void onCancel() {
        // Cancellation closes the activity without a toast, unlike success and failure.
        DebugLog.logDebug("WeiboShareActivity-Share cancelled");
        finish();
    }

}
