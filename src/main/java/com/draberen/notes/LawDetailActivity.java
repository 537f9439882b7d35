/*
 * Shows one of four legal documents in a WebView, chosen by a "type" string extra that the static
 * open methods put into the launching intent. setupWebView maps the type to a remote page and
 * loads it; it finishes the activity for a null intent or an unknown type. Its WebViewClient
 * switches between the page and an error layout using the shared hasError flag. Reload controls
 * request the page again, mailto links open a mail dialog, and the back key walks the WebView
 * history before leaving.
 */
package com.draberen.notes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
    private TextView titleView;
    private TextView backButton;
    private TextView hiddenBackButton;
    /**
     * Cleared when a page starts and set by either error callback, so onPageFinished can tell a
     * failed load and leave the error layout visible.
     */
    private boolean hasError = false;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils2.isSmartisanOrNotes()) {
            NotesHelper.setStatusBarColor2(this, R.color.window_status_bar_color_light, true);
        }
        setContentView(R.layout.activity_law_detail);
        titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        backButton = (TextView) findViewById(R.id.setting_titlebar_back);
        hiddenBackButton = (TextView) findViewById(R.id.setting_titlebar_back_no_used);
        backButton.setBackgroundResource(R.drawable.setting_back_arrow);
        backButton.setText(R.string.low_info);
        hiddenBackButton.setText(R.string.low_info);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the title views are found, because it sets titleView's text for the chosen
        // document.
        setupWebView();
        // English locales move the title right by a dimension resource and keep the other three
        // padding values.
        if (LocaleUtils.isEnglishLocale(this)) {
            int marginLeft = (int) getResources().getDimension(R.dimen.service_title_padding_left);
            titleView.setPadding(marginLeft, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.law_detail_view);
        final RelativeLayout loadErrorLayout = (RelativeLayout) findViewById(R.id.layout_load_error);
        Button btnReload = (Button) findViewById(R.id.btn_reload);
        ImageView imgReload = (ImageView) findViewById(R.id.img_reload);

        Intent intent = getIntent();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The settings above are applied before this check. A null intent finishes the activity
        // before any listener is attached, so nothing loads.
        if (null == intent) {
            finish();
            return;
        }

        String type = (String) NotesHelper.getExtra(intent, "type");
        // Only the four strings written by the static open methods are accepted. Any other value,
        // including a missing extra, finishes the activity with nothing loaded, although the
        // client and reload listeners below are still attached.
        if (!"privacy_policy".equals(type)
                && !"user_agreement".equals(type)
                && !"primission_overview".equals(type)
                && !"SDK_overview".equals(type)) {
            finish();
        } else {
            String url;
            if ("privacy_policy".equals(type)) {
                titleView.setText(R.string.privacy_policy);
                url = "https://cdn1.legal.example/docs/notes/privacy_policy.html";
            } else if ("user_agreement".equals(type)) {
                titleView.setText(R.string.user_agreement);
                url = "https://cdn3.legal.example/docs/notes/user_agreement.html";
            } else if ("primission_overview".equals(type)) {
                titleView.setText(R.string.primission_overview);
                url = "https://cdn6.legal.example/docs/notes/SDK.html";
            } else if ("SDK_overview".equals(type)) {
                titleView.setText(R.string.sdk_overview);
                url = "https://cdn1.legal.example/docs/notes/Notes_SDK_list.html";
            } else {
                titleView.setText(R.string.user_agreement);
                url = "https://cdn3.legal.example/docs/notes/user_agreement.html";
            }
            // The title text is set for each type but then hidden, so the bar shows no title for
            // any document.
            titleView.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                hasError = false;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                hasError = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                loadErrorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError err) {
                super.onReceivedError(webView, req, err);
                // Failures of sub-resources such as images neither mark the load as failed nor
                // replace the page with the error layout.
                if (req.isForMainFrame()) {
                    hasError = true;
                    loadErrorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                if (!hasError) {
                    loadErrorLayout.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                    return true;
                }
                Uri mTelPhoneUri = Uri.parse(url);
                if ("mailto".equals(mTelPhoneUri.getScheme())) {
                    MyURLSpan span = new MyURLSpan(url, getApplicationContext());
                    span.showMailDialog(LawDetailActivity.this, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        // Both the button and the image retry the current page. onPageStarted then clears
        // hasError, so a successful reload hides the error layout again.
        btnReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        imgReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    /**
     * The four open methods differ only in the type extra, which must match one of the strings
     * checked in setupWebView.
     */
    public static void openPrivacyPolicy(Activity activity) {
        Intent intent = new Intent(activity, LawDetailActivity.class);
        intent.putExtra("type", "privacy_policy");
        activity.startActivity(intent);
    }

    public static void openUserAgreement(Activity activity) {
        Intent intent = new Intent(activity, LawDetailActivity.class);
        intent.putExtra("type", "user_agreement");
        activity.startActivity(intent);
    }

    public static void openPermissionOverview(Activity activity) {
        Intent intent = new Intent(activity, LawDetailActivity.class);
        intent.putExtra("type", "primission_overview");
        activity.startActivity(intent);
    }

    public static void openSdkOverview(Activity activity) {
        Intent intent = new Intent(activity, LawDetailActivity.class);
        intent.putExtra("type", "SDK_overview");
        activity.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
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
