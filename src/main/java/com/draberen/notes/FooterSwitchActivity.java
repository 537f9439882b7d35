/*
 * Settings screen that chooses between two footer modes, normal and no signature, stored as one
 * boolean through AppPreferences. setupSignatureOptions wires the two rows and shows the flag for
 * the saved mode. setupTitleBar labels the bar and makes back finish, and adjustTitleFontSize then
 * rescales both title texts against the system font scale, depending on the language. finish adds
 * a slide-right exit animation.
 */
package com.draberen.notes;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FooterSwitchActivity extends SettingStatusBarActivity {

    private TextView mTitleBack;
    private TextView mTitleText;

    private RelativeLayout mNormaltLayout = null;
    private ImageView mNormalFlag = null;
    private RelativeLayout mNoSignatureLayout = null;
    private ImageView mNoSignatureFlag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footer_switch);

        mTitleBack = (TextView) this.findViewById(R.id.setting_titlebar_back);
        mTitleText = (TextView) this.findViewById(R.id.setting_titlebar_title);

        // The title fields are found before these calls, and adjustTitleFontSize runs last because
        // it reads the text sizes of those views.
        setupSignatureOptions();
        setupTitleBar();
        adjustTitleFontSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each row click shows its own flag, hides the other and writes true for normal or false for
     * no signature, so exactly one flag is visible. The first listener uses mNoSignatureFlag
     * before it is assigned below; this works because no click can arrive until onCreate has
     * returned.
     */
    private void setupSignatureOptions() {
        mNormalFlag = (ImageView) findViewById(R.id.footer_switch_normal_flag);
        mNormaltLayout = (RelativeLayout) findViewById(R.id.footer_switch_normal);
        mNormaltLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mNormalFlag.setVisibility(View.VISIBLE);
                mNoSignatureFlag.setVisibility(View.GONE);

                AppPreferences.setFooterNormal(FooterSwitchActivity.this, true);
            }
        });
        mNoSignatureFlag = (ImageView) findViewById(R.id.footer_switch_nosignature_flag);
        mNoSignatureLayout = (RelativeLayout) findViewById(R.id.footer_switch_nosignature);
        mNoSignatureLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mNormalFlag.setVisibility(View.GONE);
                mNoSignatureFlag.setVisibility(View.VISIBLE);

                AppPreferences.setFooterNormal(FooterSwitchActivity.this, false);
            }
        });
        // The initial flags come from the stored preference, so the screen opens on the saved
        // mode.
        if (AppPreferences.isFooterNormal(FooterSwitchActivity.this)) {
            mNormalFlag.setVisibility(View.VISIBLE);
            mNoSignatureFlag.setVisibility(View.GONE);
        } else {
            mNormalFlag.setVisibility(View.GONE);
            mNoSignatureFlag.setVisibility(View.VISIBLE);
        }

    }

    private void setupTitleBar() {
        Resources resources = getResources();
        mTitleBack.setBackgroundResource(R.drawable.setting_back_arrow);
        String activity = resources.getString(R.string.title_activity_setting);
        mTitleBack.setText(activity);
        mTitleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String fontSize = resources.getString(R.string.setting_footer_txt);
        mTitleText.setText(fontSize);

    }

    /**
     * Divides each current pixel size by the system font scale to get the unscaled size, then
     * applies that size depending on the language. Example: with fontScale 1.3 and a 26 px title,
     * the unscaled size is 20 px, and Japanese gets 20 × 1.2 = 24 px. Chinese resets both texts at
     * any scale. At exactly 1.2, only Korean (title) and English (back) are reset. Scales such as
     * 1.0 or 1.25 leave other languages as laid out.
     */
    public void adjustTitleFontSize() {
        float fontScale = getResources().getConfiguration().fontScale;
        float largeTitleSizeOri = mTitleText.getTextSize() / fontScale;
        float titleSizeOri = mTitleBack.getTextSize() / fontScale;
        if (AppPreferences.isChinese(this)) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleSizeOri);
            mTitleBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSizeOri);
        } else {
            // Float.compare needs an exact match, so the scale must equal 1.2f exactly.
            if (Float.compare(fontScale, 1.2f) == 0) {
                if (AppPreferences.isKorean(this)) {
                    mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleSizeOri);
                } else if (AppPreferences.isEnglish(this)) {
                    mTitleBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSizeOri);
                }
            } else if (fontScale >= 1.3f) {
                if (AppPreferences.isJapanese(this)) {
                    mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleSizeOri * 1.2F);
                } else if (AppPreferences.isKorean(this)) {
                    mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleSizeOri);
                    mTitleBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSizeOri);
                } else {
                    mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTitleSizeOri);
                }
            }
        }
    }

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

}
