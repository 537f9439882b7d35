/*
 * Posts a long Weibo article by packing the ShareContent fields and the access token into a
 * parameter map and handing it to an ArticlePublisher along with a listener. Results reach the
 * optional ShareCallback in two stages: transport failures go straight to onFailed, while a
 * received response is parsed as JSON and judged by its code field.
 */
package com.mitara.notes.share.v2.weibo;

import com.mitara.notes.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShareContent;

/**
 * @description: 长微博分享 
 */
public class LongWeiboSharer {

    public interface ShareCallback {
        void onSuccess(String info);

        void onFailed(String info);
    }

    public void shareLongWeibo(ShareContent ac, String token, final ShareCallback callback) {
        // The publisher receives title, content, cover from getUrl, summary from getImagePath,
        // text from getSummary, and access_token.
        Map<String, String> p = new HashMap<String, String>();
        p.put("title", ac.getTitle());
        p.put("content", ac.getContent());
        p.put("cover", ac.getUrl());
        p.put("summary", ac.getImagePath());
        p.put("text", ac.getSummary());
        p.put("access_token", token);

        ArticlePublisher publisher = new ArticlePublisher(p, new ShareListener() {
            @Override
            public void onFailure(ShareException e) {
                DebugLog.logToCommon("share longWeibo: failed: " + e.getMessage());
                if (callback != null) {
                    callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onSuccess(String info) {
                try {
                    JSONObject json = new JSONObject(info);
                    // getString throws if code or msg is missing; that JSONException is
                    // passed to onFailed.
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    // Only code 100000 counts as success, and it passes the whole response on; any
                    // other code reports only the msg field.
                    if (!"100000".equals(code)) { // failed
                        DebugLog.logMessage("share longWeibo: failed: " + info);
                        if (callback != null) {
                            callback.onFailed(msg);
                        }
                    } else { // success
                        DebugLog.logDebug("share longWeibo: success: " + info);
                        if (callback != null) {
                            callback.onSuccess(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(e.getMessage());
                    }
                }
            }
        });
        // Starts the request. The listener above is its only path back to callback, and a null
        // callback leaves only the log lines.
        publisher.publish();
    }
}
