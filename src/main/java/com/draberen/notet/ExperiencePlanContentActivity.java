/*
 * Shows the user experience plan text from a bundled HTML asset chosen by locale, in a WebView
 * with network loads, JavaScript and form saving turned off. The title bar shows either a back
 * button or, when opened from a dialog, a confirm button, and both of them only finish the page.
 * The isFromDialog flag, set while the title bar is built, also chooses the exit animation in
 * finish.
 */
package com.draberen.notet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mitara.notes.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ExperiencePlanContentActivity extends BaseActivity {
    private WebView contentWebView;
    /**
     * Read from the dialog intent extra in initTitleBar and used by finish to choose between a
     * slide-down exit and a left-in, right-out exit.
     */
    private boolean isFromDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_content);
        initWebView();
        setLoadingState(true);
        initTitleBar();
    }

    private void initTitleBar() {
        Resources res = getResources();
        TextView backButton = (TextView) findViewById(R.id.setting_titlebar_back);
        backButton.setBackgroundResource(R.drawable.setting_back_arrow);
        Button confirmButton = (Button) findViewById(R.id.setting_titlebar_confirm);
        Intent intent = getIntent();
        // When there is no intent, neither button gets a listener or a set visibility, and
        // isFromDialog stays false.
        if (null != intent) {
            // Defaults to false when the extra is absent, which gives the back-button layout.
            isFromDialog = intent.getBooleanExtra("smartisan.intent.extra.IS_FROM_DIALOG", false);
            if (isFromDialog) {
                backButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                backButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                backButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
        TextView titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        String title = res.getString(R.string.user_experience_title_txt);
        titleView.setText(title);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        contentWebView = (WebView) findViewById(R.id.experience_plan_info);
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setBlockNetworkLoads(true);
        webSettings.setJavaScriptEnabled(false);
        contentWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 100 means the page has fully loaded, so the loading state is ended.
                if (newProgress == 100) {
                    setLoadingState(false);
                }
            }
        });
        loadContent();
    }

    private void loadContent() {
        String url = resolveContentUrl();
        // url is null when the asset for the current locale is missing; nothing is loaded in that
        // case and the WebView stays empty.
        if (contentWebView != null && url != null) {
            contentWebView.loadUrl(url);
        }
    }

    private String resolveContentUrl() {
        Locale locale = LocaleUtils.getLocale();
        String country = (locale != null) ? locale.getCountry() : "CN";
        String base;
        if (TextUtils.isEmpty(country) || country.equals("CN")) {
            base = "smartisan_experience_plan_content.html";
        } else if (country.equals("TW")) {
            base = "smartisan_experience_plan_content_tw.html";
        } else {
            base = "smartisan_experience_plan_content_en.html";
        }
        return assetExists(base) ? ("file:///android_asset/" + base) : null;
    }

    /**
     * Checks the asset by opening and closing it. An IOException, as for a missing file, gives
     * false.
     */
    private boolean assetExists(String fileName) {
        AssetManager assets = getResources().getAssets();
        try {
            InputStream is = assets.open(fileName);
            if (is != null) {
                is.close();
                return true;
            }
        } catch (IOException igore) {
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        if (isFromDialog) {
            overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
        } else {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != contentWebView) {
            contentWebView.freeMemory();
            contentWebView.destroy();
        }
    }

    private void setLoadingState(boolean isLoading) {
    }
}
