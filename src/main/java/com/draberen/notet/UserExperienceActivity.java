/*
 * Describes a user experience plan on a settings screen. A WebView shows a bundled HTML asset
 * chosen by the stored language index, and a switch mirrors and writes an enabled flag held in
 * NotesSettings. When started with the from-dialog boolean extra, the title bar swaps the back
 * control for a confirm button, and closing slides the screen down instead of sideways. Title,
 * back and join-us label sizes are recomputed against the system font scale in onCreate, and the
 * WebView is destroyed along with the activity.
 */
package com.draberen.notet;

import android.content.Context;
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
    private TextView titleText;
    private TextView backButton;
    private TextView unusedBackButton;
    private TextView joinUsText;
    /**
     * Set from the launching intent in initTitleBar and read by finish to choose the exit
     * animation.
     */
    boolean fromDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_experience);

        titleText = (TextView) findViewById(R.id.setting_titlebar_title);
        backButton = (TextView) findViewById(R.id.setting_titlebar_back);
        unusedBackButton = (TextView) findViewById(R.id.setting_titlebar_back_no_used);
        joinUsText = (TextView) findViewById(R.id.join_us);

        initTitleBar();
        initWebView();
        updateTextSizes();

        // The switch is looked up only after initTitleBar and the size pass, so the field stays
        // null until here; refreshSwitchState guards against that.
        experienceSwitch = (SwitchExCompat) findViewById(R.id.user_experience_switch);
        experienceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setExperiencePlanEnabled(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncing here shows the stored flag every time the screen returns to the front.
        refreshSwitchState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initTitleBar() {
        final Resources res = getResources();
        backButton.setBackgroundResource(R.drawable.setting_back_arrow);
        backButton.setText(R.string.title_activity_setting);
        unusedBackButton.setText(R.string.title_activity_setting);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // With a null intent, neither branch below runs, and both buttons keep their layout
        // visibility.
        Button confirmButton = (Button) findViewById(R.id.setting_titlebar_confirm);
        Intent intent = getIntent();
        if (null != intent) {
            fromDialog = intent.getBooleanExtra("smartisan.intent.extra.IS_FROM_DIALOG", false);
            // From the dialog only the confirm button shows; otherwise only back shows. Both just
            // call finish.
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
                    public void onClick(View arg0) {
                        finish();
                    }
                });
            }
        }

        String title = res.getString(R.string.setting_user_experience_txt);
        titleText.setText(title);
        // Left padding is applied only when LocaleHelper asks for it; the other three paddings
        // keep their current values.
        if (LocaleHelper.shouldPadTitle(this)) {
            int padding = (int) getResources().getDimension(R.dimen.service_title_padding_left);
            titleText.setPadding(padding, titleText.getPaddingTop(),
                    titleText.getPaddingRight(), titleText.getPaddingBottom());
        }
    }

    public void updateTextSizes() {
        Context context = this;
        // Dividing by fontScale gives each label's size at scale 1.0. For example, a 24px title at
        // scale 1.2 becomes 20px. Sizes are in pixels, so COMPLEX_UNIT_PX sets them exactly.
        float factor = getResources().getConfiguration().fontScale;
        float titleSize = titleText.getTextSize() / factor;
        float backSize = backButton.getTextSize() / factor;
        float joinSize = joinUsText.getTextSize() / factor;

        // When the font scale is to be ignored, all three labels revert to their unscaled sizes
        // and the branches below are skipped.
        if (NotesSettings.shouldIgnoreFontScale(context)) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backSize);
            joinUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, joinSize);
            return;
        }

        // This uses exact float equality, so only a scale of exactly 1.2F enters, and it changes
        // sizes only if the setting asks. For example, a join-us base of 20px becomes 24px while
        // title and back stay at base. Scales above 1.0 and below 1.3 other than 1.2 change
        // nothing.
        if (factor == 1.2F) {
            if (NotesSettings.shouldFixTitleAtBigScale(context)) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backSize);
                joinUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * joinSize);
            }
        } else if (factor >= 1.3F) {
            // At 1.3 and above, join-us is always set to 1.2 times its base. The title gets 1.2
            // times base in the first two cases and its base in the last. Back is reset to base in
            // the last two cases and keeps its scaled size in the first.
            joinUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * joinSize);
            if (NotesSettings.shouldScaleTitleOnly(context)) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * titleSize);
            } else if (NotesSettings.shouldScaleTitleFixBack(context)) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * titleSize);
                backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backSize);

            } else {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backSize);
            }
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.experience_plan_info);

        final WebSettings settings = webView.getSettings();
        // Local static content only: no form data is saved, network loads are blocked and scripts
        // are off.
        settings.setSaveFormData(false);
        settings.setBlockNetworkLoads(true);
        settings.setJavaScriptEnabled(false);

        loadContent();
    }

    private void loadContent() {
        final String filename = getHtmlAssetName();
        if (webView != null && filename != null) {
            webView.loadUrl(filename);
        }
    }

    private String getHtmlAssetName() {
        // Index 5 gives the tw page and 4 the default page. Index 0 follows the system country: CN
        // gives the default page, TW the tw page, and any other non-empty country the en page. A
        // missing locale or empty country gives the default page. Any other index gives en.
        String filename = "smartisan_experience_plan_content.html";
        int languageIndex = NotesSettings.getLanguageIndex(this);

        switch (languageIndex) {
            case 5:
                filename = "smartisan_experience_plan_content_tw.html";
                break;

            case 4:
                filename = "smartisan_experience_plan_content.html";
                break;

            case 0:
                // follow the system locale
                Locale locale = LocaleHelper.getSystemLocale();
                if (locale == null) {
                    filename = "smartisan_experience_plan_content.html";
                    break;
                }

                String country = locale.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    if (country.equals("CN")) {
                        filename = "smartisan_experience_plan_content.html";
                    } else if (country.equals("TW")) {
                        filename = "smartisan_experience_plan_content_tw.html";
                    } else {
                        filename = "smartisan_experience_plan_content_en.html";
                    }
                } else {
                    filename = "smartisan_experience_plan_content.html";
                }
                break;

            default:
                filename = "smartisan_experience_plan_content_en.html";
                break;
        }
        return "file:///android_asset/" + filename;
    }

    private void setExperiencePlanEnabled(boolean enabled) {
        NotesSettings.setUserExperienceEnabled(this, enabled);
    }

    private void refreshSwitchState() {
        // The flag is read from NotesSettings on each call rather than cached, so changes made
        // elsewhere show up.
        boolean enabled = NotesSettings.isUserExperienceEnabled(this);
        if (experienceSwitch != null) {
            experienceSwitch.setChecked(enabled);
        }
    }

    private SwitchExCompat experienceSwitch = null;

    @Override
    public void finish() {
        super.finish();
        // Dialog launches slide down on exit; other launches use the same left_in/right_out pair
        // as the language screen.
        if (fromDialog) {
            overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
        } else {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            // The WebView is destroyed with the activity to release its resources.
            webView.destroy();
        }
    }
}
