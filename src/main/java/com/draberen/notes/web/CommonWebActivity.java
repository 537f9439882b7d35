/*
 * Shows a single web page, taking its address from the "url" intent extra and hiding the title bar
 * when the "hide" extra is true. onCreate finds the views, configures the WebView settings and
 * clients, and registers a local broadcast receiver before loading anything, so every callback
 * finds its views already assigned. The chrome and view clients share two views: they swap the
 * WebView for an error panel when a page title or a main-frame load signals failure, and the retry
 * image reloads the page. Local broadcasts can close this page or, while it is in the foreground,
 * open another address in a fresh instance with its title bar hidden.
 */
package com.draberen.notes.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draberen.notes.R;
import com.draberen.notes.SettingStatusBarActivity;

import unnamed.LocalBroadcastHelper;

public class CommonWebActivity extends SettingStatusBarActivity implements View.OnClickListener {
    private WebView webView;
    private String url;

    private ProgressBar progressBar;
    private TextView titleView;
    private LinearLayout errorTipLayout;
    private ImageView errorRetryImage;
    /**
     * True between onResume and onPause; the open broadcast is honoured only while this is true,
     * so a page in the background ignores it.
     */
    private boolean pageResumed;
    /**
     * Copies the page title into the title bar and also treats the title text as an error signal.
     * A title containing one of the listed markers, such as a server page titled "404 Not Found",
     * shows the error panel only on releases below M. Any other title restores the WebView and
     * hides the panel.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
            if (title.contains("Error") ||
                    title.contains("404") ||
                    title.contains("500") ||
                    title.contains(getString(R.string.web_error_not_found))||
                    title.contains(getString(R.string.web_error_cannot_open))) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    errorTipLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            } else {
                webView.setVisibility(View.VISIBLE);
                errorTipLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the progress bar from page start until page finish, and handles load failures through
     * the three error callbacks the platform offers.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (400 == errorCode || 500 == errorCode) {
                errorTipLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                errorTipLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Uses the same main-frame rule as above, but only HTTP statuses of exactly 400 or 500
            // count. A 404 response, for example, keeps the WebView visible here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                int statusCode = errorResponse.getStatusCode();
                if (400 == statusCode || 500 == statusCode) {
                    errorTipLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private BroadcastReceiver actionReceiver = new ActionReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        Intent intent = getIntent();
        // May be null or empty; the load below is then skipped and the WebView stays blank.
        url = intent.getStringExtra("url");
        initViews();
        configureWebSettings();
        // This registration is paired with unregisterActionReceiver in onDestroy.
        registerActionReceiver();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        // 配置下载点击响应
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> openDownloadUrl(url, userAgent, contentDisposition, mimetype, contentLength));
        // 配置js和本地jsb交互能力
        com.bytedance.sdk.bridge.js.JsBridgeManager.INSTANCE.delegateJavaScriptInterface(webView, null);
    }

    /**
     * Hands a download link to whatever activity handles ACTION_VIEW for its URI, using only the
     * URL. When no handler exists the exception is swallowed, so the tap does nothing.
     */
    private void openDownloadUrl(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction(Intent.ACTION_VIEW);
        downloadIntent.setData(Uri.parse(url));
        try {
            startActivity(downloadIntent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Must run before configureWebSettings and the first load, because the clients write to
     * progressBar, titleView and errorTipLayout. The title bar is shown unless the boolean "hide"
     * extra is true.
     */
    private void initViews() {
        View titleBar = findViewById(R.id.title_bar);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        if (getIntent().getBooleanExtra("hide", false)) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.common_web_webview);
        errorTipLayout = (LinearLayout) findViewById(R.id.webview_error_tip_layout);
        errorRetryImage = (ImageView) findViewById(R.id.error_retry_img);
        errorRetryImage.setOnClickListener(this);
    }

    /**
     * Starts a new instance of this activity instead of loading in place, so Back from it returns
     * to the current page. The new instance always hides its title bar.
     */
    private void openInNewPage(String url) {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hide", true);
        startActivity(intent);
    }

    private void finishWebPage() {
        finish();
    }

    /**
     * Listens through the app-local broadcast helper for the close and open actions that
     * ActionReceiver handles.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE");
        filter.addAction("COM_SMARTISAN_NOTES_WEB_ACTION_OPEN");
        LocalBroadcastHelper.getInstance(this).registerReceiver(actionReceiver, filter);
    }

    private void unregisterActionReceiver() {
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(actionReceiver);
    }

    @Override
    public void onClick(View view) {
        // Only the retry image uses this listener. reload repeats the last request, and the title
        // and error callbacks then decide again whether the error panel stays.
        if (view.getId() == R.id.error_retry_img) {
            webView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history and leaves the activity only when there is
        // no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        pageResumed = true;
        webView.onResume();
    }

    @Override
    protected void onPause() {
        pageResumed = false;
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no broadcast reaches a page that is being torn down. The clients
        // and the download listener are detached before destroy so no callback touches the views
        // afterwards, and webView is set to null because it cannot be used after destroy.
        unregisterActionReceiver();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.setDownloadListener(null);
        webView.freeMemory();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            if (action.equals("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE")) {
                finishWebPage();
            } else if (action.equals("COM_SMARTISAN_NOTES_WEB_ACTION_OPEN") && !TextUtils.isEmpty(url) && pageResumed) {
                openInNewPage(url);
            }
        }
    }
}
