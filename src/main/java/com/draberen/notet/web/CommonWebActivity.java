/*
 * Shows one web page in a WebView, taking the address from the "url" intent extra and hiding the
 * title bar when the "hide" extra is true. The chrome client copies each page title into the title
 * bar. The view client drives the progress bar and swaps the WebView for an error tip when a
 * main-frame load fails. The retry image reloads the page, and a later title without error markers
 * swaps the two views back. Each instance registers for local CLOSE and OPEN broadcasts in
 * onCreate and removes the receiver in onDestroy; only the resumed instance answers OPEN.
 * Downloads are handed to another app through ACTION_VIEW.
 */
package com.draberen.notet.web;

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

import com.draberen.notet.R;
import com.draberen.notet.SettingStatusBarActivity;

import unnamed.LocalBroadcastHelper;

public class CommonWebActivity extends SettingStatusBarActivity implements View.OnClickListener {
    /**
     * Address from the launching intent; a null or empty value loads nothing and leaves the page
     * blank.
     */
    private String url;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private LinearLayout errorTipLayout;
    private ImageView errorRetryImage;
    /**
     * True between onResume and onPause; ActionReceiver checks it so that only the page in front
     * answers an OPEN broadcast.
     */
    private boolean pageResumed;
    /**
     * Besides setting the title text, this checks the title for signs of an error page.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
            // Below API 23, a title containing an error marker, such as "404 Not Found", shows the
            // error tip. From API 23 on, such a title changes no visibility, and the request-based
            // error callbacks decide instead. Any other title shows the WebView and hides the tip,
            // which is how a successful retry restores the page.
            if (title.contains("Error") || title.contains("404") || title.contains("500")
                    || title.contains(getString(R.string.web_error_not_found))
                    || title.contains(getString(R.string.web_error_cannot_open))) {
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
     * Shows the progress bar from page start to page finish, and hides the WebView behind the
     * error tip on the failures handled below.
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

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This overload exists from API 23, so the version check always passes when it runs. A
            // failed subresource, such as one image, leaves the page visible, while any failed
            // main-frame load shows the tip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                errorTipLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                // Only a main-frame status of exactly 400 or 500 shows the error tip; 404, 503 and the like
                // leave the page as loaded.
                int code = response.getStatusCode();
                if (400 == code || 500 == code) {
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

        url = getIntent().getStringExtra("url");
        // initViews must run before initWebSettings, which attaches the clients to the webView
        // field that initViews fills. The receiver is registered before the first load starts.
        initViews();
        initWebSettings();
        registerActionReceiver();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true); // 有图像自动加载图像
        // LOAD_NO_CACHE sends every load to the network, so a retry after an error fetches the
        // page again instead of a stored copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setAllowFileAccess(false); // 禁止文件访问
        webSettings.setAllowFileAccessFromFileURLs(false); // 禁止 file URL 中的 JS 访问其他文件
        webSettings.setJavaScriptEnabled(true); // 启用JS脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setUseWideViewPort(true); // 支持 viewport 宽度设置
        webSettings.setDomStorageEnabled(true); // 支持DOM storage API
        webSettings.setDefaultTextEncodingName("utf-8"); // 使用UTF-8编码格式
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染优先级
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http images and media, but not http scripts.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLoadWithOverviewMode(true); // 压缩使网页适应手机屏幕显示

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // A link the WebView reports as a download is not fetched inside the page; its URL goes to
        // openUrlInBrowser.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength)
                -> openUrlInBrowser(url, userAgent, contentDisposition, mimeType, contentLength));
        // 将 WebView 交给 JS bridge
        com.bytedance.sdk.bridge.js.O000000o.O000000o.O000000o(webView);
    }

    /**
     * Builds an ACTION_VIEW intent from the URL alone and lets the system pick the app that opens
     * it.
     */
    private void openUrlInBrowser(String url, String userAgent, String contentDisposition, String mimeType,
                                  long contentLength) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Nothing is opened if no app can handle the URL.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * titleView is looked up even when the bar is hidden, so the title callback can always set
     * text on it.
     */
    private void initViews() {
        View titleLayout = findViewById(R.id.title_bar);
        titleView = (TextView) titleLayout.findViewById(R.id.title);

        if (getIntent().getBooleanExtra("hide", false)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.common_web_webview);
        errorTipLayout = (LinearLayout) findViewById(R.id.webview_error_tip_layout);
        errorRetryImage = (ImageView) findViewById(R.id.error_retry_img);
        // This is the one view wired to this activity's click listener, so onClick handles just
        // its id.
        errorRetryImage.setOnClickListener(this);
    }

    /**
     * Starts another instance of this activity on the given URL with the title bar hidden.
     */
    private void openInNewWebPage(String url) {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hide", true);
        startActivity(intent);
    }

    private void closePage() {
        this.finish();
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE");
        filter.addAction("COM_SMARTISAN_NOTES_WEB_ACTION_OPEN");
        // Registered on every activity instance, so with several pages stacked a CLOSE broadcast
        // finishes all of them; an OPEN broadcast starts a new page from the resumed one only.
        LocalBroadcastHelper.getInstance(this).registerReceiver(actionReceiver, filter);
    }

    private void unregisterActionReceiver() {
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(actionReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_retry_img:
                // Reloading leaves the error tip visible until onReceivedTitle sees a title
                // without error markers.
                webView.reload();
                break;
        }
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String targetUrl = intent.getStringExtra("url");
            // For example, an OPEN broadcast arriving while this page is paused, or with an empty
            // "url" extra, does nothing. Any action other than CLOSE and OPEN is ignored.
            if (action.equals("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE")) {
                closePage();
            } else if (action.equals("COM_SMARTISAN_NOTES_WEB_ACTION_OPEN") && !TextUtils.isEmpty(targetUrl) && pageResumed) {
                openInNewWebPage(targetUrl);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history, and leaves the activity only when
        // there is no earlier page.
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
        // Keeps the WebView's own pause and resume in step with the activity lifecycle.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause, so a page that is leaving the front no longer
        // answers OPEN broadcasts.
        pageResumed = false;
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no broadcast reaches this page during teardown. The clients
        // and download listener are then detached before destroy, so no late callback touches the
        // views of the finishing activity.
        unregisterActionReceiver();
        // 释放 WebView 资源
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.setDownloadListener(null);
        webView.freeMemory();
        webView.destroy();
        // After this the field is null, so no method that uses webView may run once onDestroy has
        // started.
        webView = null;
        super.onDestroy();
    }
}
