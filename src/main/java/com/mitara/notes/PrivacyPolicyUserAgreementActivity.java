/*
 * Shows either the privacy policy or the user agreement page in a WebView, chosen by the "type"
 * extra that launchPrivacyPolicy or launchUserAgreement put on the intent. initWebView picks the
 * URL and starts loading, then installs a WebViewClient whose callbacks share the loadFailed flag.
 * onPageStarted clears the flag, the error callbacks set it and swap the page for an error layout,
 * and onPageFinished reveals the page only while the flag is still false. The reload button and
 * reload image both call WebView.reload, which starts that cycle again, and the back key steps
 * through WebView history before leaving the screen.
 */
package com.mitara.notes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesHelper;

public class PrivacyPolicyUserAgreementActivity extends StatusBarActivity {
    private TextView titleView;
    private WebView webView;
    /**
     * Set by a main-frame load error and cleared when the next page starts, so a reload that
     * succeeds shows the page again.
     */
    private boolean loadFailed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotesHelper.setStatusBarColor2(this, R.color.window_status_bar_color,false);
        setContentView(R.layout.activity_permission);
        titleView =  findViewById(R.id.text_title);
        initWebView();
        TextView closeBtn = findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Opts this screen out of the must-permission check by always returning false.
     */
    @Override
    public boolean shouldCheckMustPermission() {
        return false;
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.permission_view);
        final RelativeLayout loadErrorLayout = findViewById(R.id.layout_load_error);
        Button button = findViewById(R.id.btn_reload);
        final ImageView imgReload = findViewById(R.id.img_reload);

        Intent intent = getIntent();
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the loaded pages, including window.open calls made without a
        // user gesture.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (intent == null) {
            finish();
            return;
        } else {
            // Any type other than the two constants, including a missing extra, finishes the
            // activity instead of loading a page.
            String type = NotesHelper.getExtra(intent,"type");
            if (PRIVACY_POLICY.equals(type) || USER_AGREEMENT.equals(type)) {
                String url;
                if (PRIVACY_POLICY.equals(type)) {
                    titleView.setText(R.string.privacy_policy);
                    url = URL_PRIVACY_POLICY;

                } else {
                    titleView.setText(R.string.user_agreement);
                    url = URL_USER_AGREEMENT;
                }

                titleView.setVisibility(View.GONE);
                webView.loadUrl(url);

            } else {
                finish();
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
                // From API 23 the request-based overload below handles errors, and its super call
                // passes main-frame errors on to this older overload, so here only the flag is set
                // and the same error is not handled twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    return;
                }
                loadErrorLayout.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors in subresources such as images or scripts leave the page visible; only a
                // main frame failure counts as a failed load and swaps in the error layout.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    loadErrorLayout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished still fires after a failed load, so this check keeps the error
                // layout in place until a later load starts cleanly.
                if (!loadFailed) {
                    loadErrorLayout.setVisibility(View.INVISIBLE);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //兼容H5中点击mailto:链接的情况
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // A non-empty URL with no hit test result is consumed without loading anything.
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                    return true;
                }
                // mailto links are consumed and handed to MyURLSpan's mail dialog instead of being
                // loaded; every other URL gets the default WebViewClient handling.
                if ("mailto".equals(Uri.parse(url).getScheme())) {
                    MyURLSpan myURLSpan = new MyURLSpan(url, getApplicationContext());
                    myURLSpan.showMailDialog(PrivacyPolicyUserAgreementActivity.this, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        imgReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              webView.reload();
            }
        });
    }

    /**
     * Values of the "type" extra written by the launch helpers and compared in initWebView.
     */
    private static final String PRIVACY_POLICY = "privacy_policy";
    private static final String USER_AGREEMENT = "user_agreement";
    private static final String URL_PRIVACY_POLICY = "https://cdn1.example/notes/privacy_policy.html";
    private static final String URL_USER_AGREEMENT = "https://cdn3.example/notes/user_agreement.html";

    public static void launchPrivacyPolicy(Activity activity) {
        Intent intent = new Intent(activity, PrivacyPolicyUserAgreementActivity.class);
        intent.putExtra("type", PRIVACY_POLICY);
        activity.startActivity(intent);
    }
    public static void launchUserAgreement(Activity activity) {
        Intent intent = new Intent(activity, PrivacyPolicyUserAgreementActivity.class);
        intent.putExtra("type", USER_AGREEMENT);
        activity.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history; only on the first page
        // does it fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
