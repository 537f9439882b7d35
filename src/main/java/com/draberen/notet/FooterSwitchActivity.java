/*
 * Lets the user choose whether notes carry a signature footer and stores the choice through
 * AppPrefs. Each of the two rows has a flag image. Tapping a row shows its own flag, hides the
 * other one and saves the matching boolean, and on creation the flags are set from the stored
 * value. onCreate must look up the title views before initTitleBar and adjustTextSizeForFont use
 * them; after that the title bar texts are resized against the system font scale, depending on
 * several AppPrefs switches.
 */
package com.draberen.notet;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FooterSwitchActivity extends SettingStatusBarActivity {
    private TextView backButton;
    private TextView titleView;
    private RelativeLayout normalLayout = null;
    private RelativeLayout noSignatureLayout = null;
    private ImageView normalFlag = null;
    private ImageView noSignatureFlag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footer_switch);
        backButton = (TextView) findViewById(R.id.setting_titlebar_back);
        titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        initFooterOptions();
        initTitleBar();
        adjustTextSizeForFont();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initFooterOptions() {
        normalFlag = (ImageView) findViewById(R.id.footer_switch_normal_flag);
        normalLayout = (RelativeLayout) findViewById(R.id.footer_switch_normal);
        // This listener uses noSignatureFlag, which is assigned a few lines below. That works
        // because clicks can only arrive after onCreate returns.
        normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalFlag.setVisibility(View.VISIBLE);
                noSignatureFlag.setVisibility(View.GONE);
                AppPrefs.setSignatureEnabled(FooterSwitchActivity.this, true);
            }
        });

        noSignatureFlag = (ImageView) findViewById(R.id.footer_switch_nosignature_flag);
        noSignatureLayout = (RelativeLayout) findViewById(R.id.footer_switch_nosignature);
        noSignatureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                normalFlag.setVisibility(View.GONE);
                noSignatureFlag.setVisibility(View.VISIBLE);
                AppPrefs.setSignatureEnabled(FooterSwitchActivity.this, false);
            }
        });
        // The starting flags come from the stored setting, so exactly one row is marked.
        boolean showSignature = AppPrefs.isSignatureEnabled(this);
        if (showSignature) {
            normalFlag.setVisibility(View.VISIBLE);
            noSignatureFlag.setVisibility(View.GONE);
        } else {
            normalFlag.setVisibility(View.GONE);
            noSignatureFlag.setVisibility(View.VISIBLE);
        }
    }

    private void initTitleBar() {
        Resources res = getResources();
        backButton.setBackgroundResource(R.drawable.setting_back_arrow);
        String settingTitle = res.getString(R.string.title_activity_setting);
        backButton.setText(settingTitle);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String title = res.getString(R.string.setting_footer_txt);
        titleView.setText(title);
    }

    // Removes the system font scale from the title bar texts where needed.
    public void adjustTextSizeForFont() {
        // Dividing the current pixel size by fontScale gives the unscaled size, so at scale 1.3 a
        // 26px title becomes 20px. Every branch uses COMPLEX_UNIT_PX, so the value is applied as
        // raw pixels and is not scaled again.
        float fontSize = getResources().getConfiguration().fontScale;
        float titleTextSize = titleView.getTextSize() / fontSize;
        float backText = backButton.getTextSize() / fontSize;

        // When the font is to stay unscaled, both texts lose the scale whatever its value.
        if (AppPrefs.isFontUnscaled(this)) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backText);
        } else {
            // Exact comparison: only a scale of exactly 1.2F enters this branch, and at most one
            // of title and back is adjusted, with the title taking precedence. Scales below 1.3
            // other than 1.2F change nothing.
            if (fontSize == 1.2F) {
                if (AppPrefs.isTitleAdjusted(this)) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                } else if (AppPrefs.isBackAdjusted(this)) {
                    backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backText);
                }
            } else if (fontSize >= 1.3F) {
                boolean titleLarge = AppPrefs.isLargestFontTitle(this);
                if (titleLarge) {
                    // Largest-font title: the unscaled size times 1.2, so 20px becomes 24px, while
                    // the back text keeps its scaled size.
                    titleTextSize = titleTextSize * 1.2F;
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                } else if (AppPrefs.isTitleAdjusted(this)) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                    backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backText);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so leaving the page plays the left-in, right-out animation pair.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
