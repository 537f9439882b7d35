/*
 * Shows a settings screen for the user experience plan. A WebView renders a local HTML asset
 * chosen from the stored language tag or the system locale, and a switch reads and writes the plan
 * flag in AppPreferences. onCreate binds the title bar views, configures the title bar and
 * WebView, scales the text, then hooks up the switch. onResume copies the stored flag into the
 * switch each time the screen comes back. The dialog extra, kept in fromDialog, decides whether a
 * back or a confirm button closes the screen and which exit animation finish plays.
 */
package com.draberen.notes;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Locale;

import mitara.widget.SwitchExCompat;

public class UserExperienceActivity extends SettingStatusBarActivity {
    private WebView webView;
    private TextView backButton;
    private TextView titleText;
    private TextView hiddenBackButton;
    private TextView joinUsText;
    /**
     * Set from the launching intent in setupTitleBar and read again in finish to pick the exit
     * animation; it stays false when there is no intent or no extra.
     */
    boolean fromDialog = false;
    private SwitchExCompat switchView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_experience);

        titleText = (TextView) findViewById(R.id.setting_titlebar_title);
        backButton = (TextView) findViewById(R.id.setting_titlebar_back);
        hiddenBackButton = (TextView) findViewById(R.id.setting_titlebar_back_no_used);
        joinUsText = (TextView) findViewById(R.id.join_us);

        // These calls run after the four title bar views are bound, because each reads or changes
        // those views.
        setupTitleBar();
        setupWebView();
        adjustTextSize();
        switchView = (SwitchExCompat) findViewById(R.id.user_experience_switch);
        // Each user toggle is written to AppPreferences at once through setExperienceEnabled;
        // nothing is saved on pause.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setExperienceEnabled(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored flag each time the screen resumes, so the switch shows the current
        // AppPreferences value.
        refreshSwitch();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both back views get the settings title text, then the dialog extra picks which close control
     * is visible; every close control only calls finish, which plays the matching animation.
     */
    private void setupTitleBar() {
        Resources resources = getResources();
        backButton.setBackgroundResource(R.drawable.setting_back_arrow);
        backButton.setText(R.string.title_activity_setting);
        hiddenBackButton.setText(R.string.title_activity_setting);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button confirmButton = (Button) findViewById(R.id.setting_titlebar_confirm);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra defaults to false, so a launch without it shows the back arrow and hides
            // the confirm button.
            fromDialog = intent.getBooleanExtra("smartisan.intent.extra.IS_FROM_DIALOG", false);
            if (fromDialog) {
                backButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            } else {
                backButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

        }

        String txtTitle = resources.getString(R.string.setting_user_experience_txt);
        titleText.setText(txtTitle);

        // For an English locale the title gets the service_title_padding_left inset on its left
        // side, and its top, right and bottom padding are kept.
        if (LocaleUtils.isEnglishLocale(this)) {
            int titlePaddingLeft = (int) getResources().getDimension(R.dimen.service_title_padding_left);
            titleText.setPadding(titlePaddingLeft, titleText.getPaddingTop(), titleText.getPaddingRight(), titleText.getPaddingBottom());
        }
    }

    /**
     * Undoes the system font scale by dividing each current pixel size by fontScale, then
     * reapplies a 1.2 factor only in certain cases. Example: fontScale 1.3 and a 39px title give
     * 30px; with Chinese the title becomes 36px, and with a language other than Chinese or
     * Japanese it stays 30px. Korean always gets the unscaled sizes. At exactly 1.2 only English
     * is changed. Below 1.2, or between 1.2 and 1.3, nothing is set and the system-scaled sizes
     * remain.
     */
    public void adjustTextSize() {
        float ratio = getResources().getConfiguration().fontScale;
        float originTitleSize = titleText.getTextSize() / ratio;
        float originBackSize = backButton.getTextSize() / ratio;
        float originJoinUsSize = joinUsText.getTextSize() / ratio;
        if (AppPreferences.isKorean(this)) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originTitleSize);
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, originBackSize);
            joinUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originJoinUsSize);
        } else {
            if (ratio == 1.2f) {
                if (AppPreferences.isEnglish(this)) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originTitleSize);
                    backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, originBackSize);
                    joinUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originJoinUsSize * 1.2f);
                }
            } else if (ratio >= 1.3f) {
                // At 1.3 or more the join-us text is 1.2 times its unscaled size in every
                // language. In the Chinese branch the back button keeps its system-scaled size.
                joinUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originJoinUsSize * 1.2f);
                if (AppPreferences.isChinese(this)) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originTitleSize * 1.2f);
                } else if (AppPreferences.isJapanese(this)) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originTitleSize * 1.2f);
                    backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, originBackSize);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originTitleSize);
                    backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, originBackSize);
                }
            }
        }
    }


    /**
     * Turns off saved form data, network loads and JavaScript before loading, so the page shows
     * only what it can load without the network.
     */
    private void setupWebView() {
        webView = (WebView) findViewById(R.id.experience_plan_info);
        final WebSettings setting = webView.getSettings();
        setting.setSaveFormData(false);
        setting.setBlockNetworkLoads(true);
        setting.setJavaScriptEnabled(false);
        loadContent();
    }

    private void loadContent() {
        final String url = getPlanHtmlPath();
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    private String getPlanHtmlPath() {
        int languageTag = AppPreferences.getLocaleLanguage(this);
        String htmlName = "smartisan_experience_plan_content_tw.html";

        if (languageTag == 0) {
            Locale locale = LocaleUtils.getSystemLocale();
            if (locale != null) {
                String country = locale.getCountry();
                if (TextUtils.isEmpty(country) || country.equals("CN")) {
                    htmlName = "smartisan_experience_plan_content.html";
                } else if (!country.equals("TW")) {
                    htmlName = "smartisan_experience_plan_content_en.html";
                }
            } else {
                htmlName = "smartisan_experience_plan_content.html";
            }
        } else if (languageTag == 4) {
            htmlName = "smartisan_experience_plan_content.html";
        } else if (languageTag != 5) {
            htmlName = "smartisan_experience_plan_content_en.html";
        }

        return "file:///android_asset/" + htmlName;
    }


    private void setExperienceEnabled(boolean enabled) {
        AppPreferences.setPlanEnable(this, enabled);
    }

    /**
     * Copies the stored flag into the switch, and does nothing if the switch view was not found.
     */
    private void refreshSwitch() {
        boolean enabled = AppPreferences.isPlanEnable(this);
        if (switchView != null) {
            switchView.setChecked(enabled);
        }
    }


    /**
     * The transition is set right after super.finish(). When opened from the dialog, the screen
     * leaves with slide_down_out; otherwise it uses the left_in and right_out pair.
     */
    @Override
    public void finish() {
        super.finish();
        if (fromDialog) {
            overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
        } else {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);

        }
    }

    /**
     * Releases the WebView after the activity's own teardown, so it does not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }
}
