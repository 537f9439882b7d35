/*
 * Shows a bundled HTML page about the user experience program in a WebView, with the asset file
 * chosen by country. onCreate builds the WebView and starts the load before the title bar is set
 * up. setupTitleBar reads a boolean intent extra into isFromDialog, which decides which title
 * button is shown and which exit animation finish plays. The WebView is released in onDestroy.
 */
package com.draberen.notes;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
    /**
     * Stays false when the activity has no intent; finish reads it to choose the exit animation.
     */
    private boolean isFromDialog = false;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_content);
        setupWebView();
        setLoadingState(true);
        setupTitleBar();
    }

    private void setupTitleBar() {
        Resources resources = getResources();
        TextView titleBack = (TextView) findViewById(R.id.setting_titlebar_back);
        titleBack.setBackgroundResource(R.drawable.setting_back_arrow);

        Button titleConfirm = (Button) findViewById(R.id.setting_titlebar_confirm);

        // If getIntent returns null, neither button is shown, hidden or given a listener here, so
        // both keep their state from the layout.
        Intent intent = getIntent();
        if (intent != null) {
            isFromDialog = intent.getBooleanExtra("smartisan.intent.extra.IS_FROM_DIALOG", false);
            // When launched from a dialog, a confirm button replaces the back arrow; either button
            // just finishes.
            if (isFromDialog) {
                titleBack.setVisibility(View.GONE);
                titleConfirm.setVisibility(View.VISIBLE);
                titleConfirm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                titleBack.setVisibility(View.VISIBLE);
                titleConfirm.setVisibility(View.GONE);
                titleBack.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }

        TextView titleContent = (TextView) findViewById(R.id.setting_titlebar_title);
        String txtAfterUpdate = resources.getString(R.string.user_experience_title_txt);
        titleContent.setText(txtAfterUpdate);
    }

    private void setupWebView() {
        mWebView = (WebView) findViewById(R.id.experience_plan_info);
        WebSettings webSettings = mWebView.getSettings();
        // Network loads are blocked and JavaScript is off, so only the local asset page from
        // getContentUrl can render, and its scripts do not run.
        webSettings.setSaveFormData(false);
        webSettings.setBlockNetworkLoads(true);
        webSettings.setJavaScriptEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    setLoadingState(false);
                }
            }
        });
        loadContent();
    }

    private void setLoadingState(boolean isLoading) {
    }

    private void loadContent() {
        // When the asset is missing the URL is null and the WebView is left empty.
        String url = getContentUrl();
        if (mWebView != null && url != null) {
            mWebView.loadUrl(url);
        }
    }

    private String getContentUrl() {
        Locale locale = LocaleUtils.getSystemLocale();
        boolean needReplaceLocal = false;
        String fileName = null;
        if (locale == null) {
            needReplaceLocal = true;
        } else {
            String country = locale.getCountry();
            if (TextUtils.isEmpty(country) || country.equals("CN")) {
                needReplaceLocal = true;
            } else if (country.equals("TW")) {
                fileName = "smartisan_experience_plan_content_tw.html";
            }
        }

        if (needReplaceLocal) {
            fileName = "smartisan_experience_plan_content.html";
        } else if (fileName == null) {
            fileName = "smartisan_experience_plan_content_en.html";
        }

        if (assetExists(fileName)) {
            return "file:///android_asset/" + fileName;
        }

        return null;
    }

    /**
     * Probes the asset by opening it and closing it at once. An IOException from open, as for a
     * missing file, is swallowed and the result is false.
     */
    private boolean assetExists(String name) {
        boolean result = false;
        InputStream is = null;
        AssetManager am = getResources().getAssets();
        try {
            is = am.open(name);
            if (is != null) {
                is.close();
                result = true;
            }
        } catch (IOException e) {
        }

        return result;
    }

    /**
     * The transition is set right after super.finish so it applies to this exit: a dialog-launched
     * screen slides down, any other slides right.
     */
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
        if (mWebView != null) {
            // freeMemory runs before destroy, because the WebView must not be used once it is
            // destroyed.
            mWebView.freeMemory();
            mWebView.destroy();
        }
    }
}
