/*
 * Shows one legal document in a WebView, chosen by a type extra that the four static open helpers
 * put into the launching intent. setupWebView maps that type to a title and a page address, loads
 * it, and finishes the activity when the type is not one of the four accepted values. The WebView
 * client and the shared mLoadFailed flag decide whether the page or the error panel is visible.
 * The reload controls retry the load, and the back key walks web history before leaving.
 */
package com.draberen.notet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import com.mitara.notes.MyURLSpan;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NotesHelper;

public class LawDetailActivity extends SettingStatusBarActivity {

    private TextView titleView, backView, backPlaceholderView;
    private WebView webView;
    /**
     * Set by either error callback and cleared at each page start; onPageFinished reveals the page
     * only while it is still false, so a failed load keeps the error panel up.
     */
    private boolean mLoadFailed = false;
    private static final String LAW_DETAIL_TYPE = "type";
    private static final String LAW_TYPE_PRIVACY_POLICY = "privacy_policy";
    private static final String LAW_TYPE_USER_AGREEMENT = "user_agreement";
    private static final String LAW_TYPE_PRIMISSION_OVERVIEW = "primission_overview";
    private static final String LAW_TYPE_SDK_OVERVIEW = "SDK_overview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils2.isSmartisanOrNotes()) {
            NotesHelper.setStatusBarColor2(this, R.color.window_status_bar_color_light, true);
        }
        setContentView(R.layout.activity_law_detail);
        titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        backView = (TextView) findViewById(R.id.setting_titlebar_back);
        backPlaceholderView = (TextView) findViewById(R.id.setting_titlebar_back_no_used);
        backView.setBackgroundResource(R.drawable.setting_back_arrow);
        // The back label shows the same law-information string that LawInformationActivity uses as
        // its title, the screen that opens this one.
        backView.setText(R.string.low_info);
        backPlaceholderView.setText(R.string.low_info);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupWebView();
        // In right-to-left locales only the left padding is replaced by the
        // service_title_padding_left dimension; top, right and bottom keep their current values.
        if (LocaleUtils.isRtlLocale(this)) {
            int leftPadding = (int) getResources().getDimension(R.dimen.service_title_padding_left);
            titleView.setPadding(leftPadding, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = (WebView) findViewById(R.id.law_detail_view);
        final RelativeLayout layoutLoadError = (RelativeLayout) findViewById(R.id.layout_load_error);
        Button btnReload = (Button) findViewById(R.id.btn_reload);
        ImageView imgReload = (ImageView) findViewById(R.id.img_reload);
        Intent intent = getIntent();
        WebSettings settings = webView.getSettings();
        // JavaScript is switched on, and scripts may open windows on their own, before the intent
        // is even checked.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Without an intent there is no type to show, so the activity finishes and the WebView
        // client and reload listeners are never installed.
        if (intent == null) {
            finish();
            return;
        }
        String type = (String)NotesHelper.getExtra(intent, LAW_DETAIL_TYPE);
        // A value matching none of the four types, null included, fails every equals check and
        // finishes the activity; the client and listeners below are still attached in that case.
        if (!LAW_TYPE_PRIVACY_POLICY.equals(type) && !LAW_TYPE_USER_AGREEMENT.equals(type)
                && !LAW_TYPE_PRIMISSION_OVERVIEW.equals(type) && !LAW_TYPE_SDK_OVERVIEW.equals(type)) {
            finish();
        } else {
            String htmlName;
            // Each type sets the title and a page name; the permission overview maps to the page
            // named SDK and the SDK overview to Notes_SDK_list.
            if (LAW_TYPE_PRIVACY_POLICY.equals(type)) {
                titleView.setText(R.string.privacy_policy);
                htmlName = "privacy_policy";
            } else if(LAW_TYPE_USER_AGREEMENT.equals(type)) {
                titleView.setText(R.string.user_agreement);
                htmlName = "user_agreement";
            } else if(LAW_TYPE_PRIMISSION_OVERVIEW.equals(type)) {
                titleView.setText(R.string.primission_overview);
                htmlName = "SDK";
            } else if(LAW_TYPE_SDK_OVERVIEW.equals(type)) {
                titleView.setText(R.string.sdk_overview);
                htmlName = "Notes_SDK_list";
            } else {
                titleView.setText(R.string.user_agreement);
                htmlName = "user_agreement";
            }
            // The title text is assigned above but the view is then hidden, so only the back label
            // shows in the bar.
            titleView.setVisibility(View.GONE);
            String url = "";
            if (htmlName.equals("user_agreement")) {
                url = "https://cdn3.docs-host.example/notes/user_agreement.html";
            } else if (htmlName.equals("privacy_policy")) {
                url = "https://cdn1.docs-host.example/notes/privacy_policy.html";
            } else if (htmlName.equals("SDK")) {
                url = "https://cdn6.docs-host.example/notes/SDK.html";
            } else if (htmlName.equals("Notes_SDK_list")) {
                url = "https://cdn1.docs-host.example/notes/Notes_SDK_list.html";
            }

            webView.loadUrl(url);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoadFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older callback always marks the failure, but shows the error panel itself
                // only below API 23, where the request-based overload below does not exist.
                mLoadFailed = true;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    layoutLoadError.setVisibility(View.VISIBLE);
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // From API 23 on, errors also arrive for sub-resources such as images; only a
                // main-frame failure marks the load as failed and swaps in the error panel.
                if (request.isForMainFrame()) {
                    mLoadFailed = true;
                    layoutLoadError.setVisibility(View.VISIBLE);
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // With no error since the page started, the error panel is hidden and the WebView
                // shown again; after a failure both stay as the error callback left them.
                if (!mLoadFailed) {
                    layoutLoadError.setVisibility(View.INVISIBLE);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-empty URL arriving with no hit-test result is swallowed by returning true,
                // so the WebView does not navigate to it.
                WebView.HitTestResult result = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && result == null) {
                    //easy solution to disable redirect in webview
                    return true;
                }
                // mailto links open the MyURLSpan mail dialog instead of navigating; any other
                // scheme falls through to the default WebViewClient answer, which lets the WebView
                // load the URL itself.
                String scheme = Uri.parse(url).getScheme();
                if ("mailto".equals(scheme)) {
                    MyURLSpan urlSpan = new MyURLSpan(url, getApplicationContext());
                    urlSpan.showMailDialog(LawDetailActivity.this, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Both the button and the image reload the page; onPageStarted then clears mLoadFailed,
        // and onPageFinished brings the page back if the retry succeeds.
        btnReload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.reload();
            }
        });
        imgReload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    /**
     * Each open helper sets the type extra to one of the four values setupWebView accepts, and
     * starts from the caller's activity so no new-task flag is needed.
     */
    public static void openPrivacyPolicy(Activity context) {
        Intent intent = new Intent(context, LawDetailActivity.class);
        intent.putExtra(LAW_DETAIL_TYPE, LAW_TYPE_PRIVACY_POLICY);
        context.startActivity(intent);
    }

    public static void openUserAgreement(Activity context) {
        Intent intent = new Intent(context, LawDetailActivity.class);
        intent.putExtra(LAW_DETAIL_TYPE, LAW_TYPE_USER_AGREEMENT);
        context.startActivity(intent);
    }

    public static void openPermissionOverview(Activity context) {
        Intent intent = new Intent(context, LawDetailActivity.class);
        intent.putExtra(LAW_DETAIL_TYPE, LAW_TYPE_PRIMISSION_OVERVIEW);
        context.startActivity(intent);
    }

    public static void openSdkOverview(Activity context) {
        Intent intent = new Intent(context, LawDetailActivity.class);
        intent.putExtra(LAW_DETAIL_TYPE, LAW_TYPE_SDK_OVERVIEW);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through pages visited inside the WebView, and only reaches
        // the activity's default handling when no web history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean shouldCheckMustPermission() {
        return false;
    }
}
