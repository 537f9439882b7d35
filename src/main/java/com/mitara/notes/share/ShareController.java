/*
 * Chooses and builds the share provider for a share target, and defines the data passed to
 * providers and the callbacks they report through. A caller builds a controller around an activity
 * and asks createProvider for a type. It then fills a ShareParams and hands it, with a
 * ResultCallback, to the provider's send; authorization results arrive through a LoginCallback.
 */
package com.mitara.notes.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.mitara.notes.share.v2.weibo.ShareException;
import com.mitara.notes.share.weibo.model.LongWeiboCreateBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.LongWeiboSender;
import unnamed.WeiboShareHelper;

public class ShareController {

    private Activity activity;
    private ShareProvider provider = null;

    public ShareController(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Only WEIBO and LONG_WEIBO yield a provider, and the new one is also kept in the provider
     * field. QZONE and FACEBOOK return null and leave any provider created earlier in that field.
     */
    public ShareProvider createProvider(ShareType type) {
        switch (type) {
            case WEIBO:
              provider = new WeiboShareHelper(activity);
              break;
            case LONG_WEIBO:
              provider = new LongWeiboSender(activity);
              break;
            default:
              return null;
        }
        return provider;
    }

    public enum ShareType {
        WEIBO,
        QZONE,
        FACEBOOK,
        LONG_WEIBO,
    }

    /**
     * Message
     */
    public static class ShareParams {
        /**
         * Lists and strings start empty rather than null, but the setters store whatever reference
         * they are given, including null.
         */
        private List<String> imagePaths = new ArrayList<String>();
        private String text = "";
        private String content="";
        private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        private LongWeiboCreateBean weiboBean;

        public LongWeiboCreateBean getWeiboBean() {
            return weiboBean;
        }

        public void setWeiboBean(LongWeiboCreateBean weiboBean) {
            this.weiboBean = weiboBean;
        }

        public void setText(String text){
            this.text=text;
        }
        public void setImagePaths(List<String> paths) {
            this.imagePaths = paths;
        }
        public String getText() {
            return this.text;
        }
        public void setContent(String content){
            this.content=content;
        }
        public void setBitmaps(List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }
        public List<String> getImagePaths() {
            return imagePaths;
        }
        public String getContent() {
            // Newlines are removed without putting a space in their place, so "a\nb" comes back as
            // "ab"; a content set to null is returned as null.
            return content != null ? content.replaceAll("\n", "") : content;
        }
        public List<Bitmap> getBitmaps() {
            return bitmaps;
        }
    }

    public abstract static class ResultCallback {
        /** The server's answer to a successful share. */
        public abstract void onSuccess(String result);
        public abstract void onError(ShareException exception);
    }

    public abstract static class LoginCallback {
        public abstract void onResult(boolean result);

    }
}
