/* Stand-in for the Weibo Android SDK (com.sina.weibo.sdk, io.github.sinaweibosdk:core), which no registry serves: called members only. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The Weibo app is never installed here, so sign-in and sharing take the SDK's web route: sign-in
 * asks the OAuth server (api.weibo.com/oauth2/access_token) for a token, and a share is posted to
 * api.weibo.com/2/statuses/share.json, whose answer comes back to the sharing activity as a new
 * intent carrying _weibo_resp_errcode (0 done, 2 failed), as the SDK's web page does.
 */
public class WBAPIFactory {
    static final String HOST = "https://api.weibo.com";

    public static IWBAPI createWBAPI(Context context) {
        return new WebApi();
    }

    private static class WebApi implements IWBAPI {
        private final Handler main = new Handler(Looper.getMainLooper());
        private AuthInfo authInfo;
        private Oauth2AccessToken token;

        @Override
        public void registerApp(Context context, AuthInfo info, SdkListener listener) {
            authInfo = info;
            if (listener != null) {
                listener.onInitSuccess();
            }
        }

        @Override
        public boolean isWBAppInstalled() {
            // Always false, whereas the real SDK reports whether the Weibo client is installed on
            // the device, so every sign-in and share here takes the web route.
            return false;
        }

        @Override
        public void authorize(Activity activity, WbAuthListener listener) {
            authorizeWeb(activity, listener);
        }

        @Override
        public void authorizeClient(Activity activity, WbAuthListener listener) {
            // The real authorizeClient signs in through the Weibo client. Here it takes the same
            // route as authorizeWeb.
            authorizeWeb(activity, listener);
        }

        @Override
        public void authorizeWeb(Activity activity, final WbAuthListener listener) {
            // The real authorizeWeb shows a web login page. Here no page is shown: the token is
            // requested straight from a background thread, and the listener is called on the main
            // thread.
            new Thread(() -> {
                try {
                    Oauth2AccessToken t = signIn();
                    main.post(() -> listener.onComplete(t));
                } catch (Exception e) {
                    main.post(() -> listener.onError(new UiError(-1, "auth failed", String.valueOf(e))));
                }
            }).start();
        }

        private Oauth2AccessToken signIn() throws Exception {
            String appKey = authInfo == null ? "" : authInfo.getAppKey();
            String redirect = authInfo == null ? "" : authInfo.getRedirectUrl();
            JSONObject json = new JSONObject(new String(post(HOST + "/oauth2/access_token",
                    "application/x-www-form-urlencoded",
                    ("grant_type=authorization_code&client_id=" + URLEncoder.encode(appKey, "UTF-8")
                            + "&redirect_uri=" + URLEncoder.encode(redirect, "UTF-8")).getBytes("UTF-8")), "UTF-8"));
            Oauth2AccessToken t = new Oauth2AccessToken();
            t.setAccessToken(json.getString("access_token"));
            t.setUid(json.optString("uid"));
            t.setRefreshToken(json.optString("refresh_token"));
            t.setExpiresTime(System.currentTimeMillis() + json.optLong("expires_in") * 1000L);
            token = t;
            return t;
        }

        @Override
        public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            // Sign-in answers through the listener given to authorize*.
        }

        @Override
        public void shareMessage(final Activity activity, final WeiboMultiMessage message, boolean clientOnly) {
            new Thread(() -> {
                int code;
                try {
                    if (token == null || !token.isSessionValid()) {
                        signIn();
                    }
                    String boundary = "wbsdk" + System.nanoTime();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    part(body, boundary, "access_token", null, token.getAccessToken().getBytes("UTF-8"));
                    String text = message.textObject == null ? "" : message.textObject.text;
                    part(body, boundary, "status", null, text.getBytes("UTF-8"));
                    if (message.imageObject != null && message.imageObject.imagePath != null
                            && new File(message.imageObject.imagePath).isFile()) {
                        part(body, boundary, "pic", "pic.jpg", read(new File(message.imageObject.imagePath)));
                    }
                    body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    post(HOST + "/2/statuses/share.json", "multipart/form-data; boundary=" + boundary, body.toByteArray());
                    code = 0;
                } catch (Exception e) {
                    code = 2;
                }
                final Intent result = new Intent(activity, activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("_weibo_resp_errcode", code);
                main.post(() -> activity.startActivity(result));
            }).start();
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (data == null || callback == null || !data.hasExtra("_weibo_resp_errcode")) {
                return;
            }
            int code = data.getIntExtra("_weibo_resp_errcode", 2);
            if (code == 0) {
                callback.onComplete();
            } else if (code == 1) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(code, "share failed", null));
            }
        }

        private static void part(ByteArrayOutputStream out, String boundary, String name, String file, byte[] data) throws Exception {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                    + (file == null ? "" : "; filename=\"" + file + "\"\r\nContent-Type: image/jpeg") + "\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            out.write("\r\n".getBytes("UTF-8"));
        }

        private static byte[] read(File f) throws Exception {
            try (InputStream in = new FileInputStream(f)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        }

        private static byte[] post(String url, String type, byte[] body) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            if (c.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        }
    }
}
