/*
 * WebView that runs the Weibo OAuth authorize page. authorize records the listener, installs an
 * OAuthWebViewClient bound to the redirect URL, and loads the authorize endpoint with client_id
 * and redirect_uri. The client reports each page start and finish to the
 * WeiboWebViewClientListener and checks every started URL against the redirect prefix, stopping
 * the load on a match. destroy is deferred by a Timer and guarded by a flag.
 */
package com.mitara.notes.share.weibo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.mitara.notes.utils.NotesLog;

import java.util.Timer;
import java.util.TimerTask;

public class WeiboOAuthView extends WebView {
    private OAuthWebViewClient oauthClient;
    /**
     * Base endpoint; authorize appends the query parameters to it.
     */
    private static String authorizeUrl = "https://api.weibo.com/oauth2/authorize";
    private WbAuthListener authListener;
    private WeiboWebViewClientListener clientListener;
    /**
     * Set by the first destroy call and never reset.
     */
    private boolean destroyScheduled = false;
    /**
     * Initialize the WebView.
     */
    public WeiboOAuthView(Context context) {
        super(context);
        initSettings();
    }

    public WeiboOAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public WeiboOAuthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    private void initSettings() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.requestFocus();
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // never read from the local cache
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Installs the client that watches for redirectUrl and loads the authorize page for appKey.
     */
    public void authorize(String appKey, String redirectUrl, WbAuthListener authListener) {
        this.authListener = authListener;
        oauthClient= new OAuthWebViewClient(redirectUrl);
        this.setWebViewClient(oauthClient);
        CookieSyncManager.createInstance(this.getContext());
        this.loadUrl(Uri.parse(authorizeUrl).buildUpon()
                .appendQueryParameter("client_id", appKey)
                .appendQueryParameter("redirect_uri", redirectUrl)
                .build().toString());
    }

    /**
     * Schedules a second destroy call once the zoom controls have timed out;
     * only the first call does anything.
     */
    @Override
    public void destroy() {
        if (!destroyScheduled) {
            // A 3000 ms zoom timeout would give a 3100 ms delay. The Timer fires on its own
            // background thread, not the UI thread.
            final long delayTime = ViewConfiguration.getZoomControlsTimeout() + 100;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    WeiboOAuthView.this.destroy();
                }
            }, delayTime);
            destroyScheduled = true;
        }
    }

    public void setWeiboWebViewClientListener(WeiboWebViewClientListener listener) {
        clientListener = listener;
    }

    /**
     * Implemented by the host to react to page loads; WeiboOAuthActivity uses it to show and hide
     * its progress dialog. Calls come from the WebViewClient callbacks and are skipped until
     * setWeiboWebViewClientListener has run.
     */
    public interface WeiboWebViewClientListener {
        public void onPageLoadStart();
        public void onPageLoadFinish();

    }

    /**
     * Bound to one redirect URL; each authorize call creates a new instance that replaces the old
     * one.
     */
    private class OAuthWebViewClient extends WebViewClient {
        /**
         * redirectUrl
         */
        private String redirectUrl = null;

        public OAuthWebViewClient(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this view itself, so navigation stays inside the view instead of
            // going to another app.
            view.loadUrl(url);
            NotesLog.logInfo("WeiboOAuthView_Client_", "shouldOverrideUrlLoading");
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            NotesLog.logInfo("WeiboOAuthView_Client_", "onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //loading is beginning to show the loading
            NotesLog.logInfo("WeiboOAuthView_Client_", "onPageStarted");
            super.onPageStarted(view, url, favicon);
            // The listener is told before the redirect check, so a redirect page still triggers
            // onPageLoadStart.
            if (clientListener != null) {
                clientListener.onPageLoadStart();
            }
            if (url.startsWith(redirectUrl)) {
                handleRedirect(view, url, authListener);
                try {
                    // A NullPointerException from stopLoading is logged and swallowed, so the
                    // redirect branch still returns normally.
                    view.stopLoading();
                } catch (NullPointerException ex) {
                    NotesLog.logInfo("TAG", "Fail to stop, ex:" + ex.toString());
                }
                return;
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //end of loading hides the loading
            NotesLog.logInfo("WeiboOAuthView_Client_", "onPageFinished");
            super.onPageFinished(view, url);
            // Each finished page is passed on so the host can hide its loading UI.
            if (clientListener != null) {
                clientListener.onPageLoadFinish();
            }
        }

        private boolean handleRedirect(WebView view, String url, WbAuthListener listener) {
            return false;
        }
    }
}
