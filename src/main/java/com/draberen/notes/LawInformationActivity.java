/*
 * Legal information menu whose four rows open LawDetailActivity for the user agreement, privacy
 * policy, permission overview and SDK list. The activity is the click listener for all four rows
 * and for the title bar's back button, and onClick dispatches on the view id.
 */
package com.draberen.notes;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LawInformationActivity extends SettingStatusBarActivity implements OnClickListener {

    private TextView titleView;
    private TextView backButton;
    private TextView hiddenBackButton;
    private RelativeLayout userAgreementItem;
    private RelativeLayout privacyPolicyItem;
    private RelativeLayout permissionOverviewItem;
    private RelativeLayout sdkOverviewItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_information);
        titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        backButton = (TextView) findViewById(R.id.setting_titlebar_back);
        hiddenBackButton = (TextView) findViewById(R.id.setting_titlebar_back_no_used);
        userAgreementItem = (RelativeLayout) findViewById(R.id.law_user_agreement);
        privacyPolicyItem = (RelativeLayout) findViewById(R.id.law_privacy_policy);
        permissionOverviewItem = (RelativeLayout) findViewById(R.id.primisson_overview);
        sdkOverviewItem = (RelativeLayout) findViewById(R.id.sdk_overview);
        userAgreementItem.setOnClickListener(this);
        privacyPolicyItem.setOnClickListener(this);
        permissionOverviewItem.setOnClickListener(this);
        sdkOverviewItem.setOnClickListener(this);
        // Runs after the rows are wired. It attaches the same listener to the back button, which
        // the back case in onClick relies on.
        setupTitleBar();
    }

    private void setupTitleBar() {
        backButton.setBackgroundResource(R.drawable.setting_back_arrow);
        backButton.setText(R.string.title_activity_setting);
        hiddenBackButton.setText(R.string.title_activity_setting);
        backButton.setOnClickListener(this);
        titleView.setText(R.string.low_info);
        // English locales move the title right by a dimension resource, as in LawDetailActivity.
        if (LocaleUtils.isEnglishLocale(this)) {
            int marginLeft = (int) getResources().getDimension(R.dimen.service_title_padding_left);
            titleView.setPadding(marginLeft, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
    }

    @Override
    public void onClick(View v) {
        // Any id other than the five registered views falls to the default case and does nothing.
        switch (v.getId()) {
        case R.id.setting_titlebar_back:
            finish();
            break;
        case R.id.law_user_agreement:
            LawDetailActivity.openUserAgreement(this);
            break;
        case R.id.law_privacy_policy:
            LawDetailActivity.openPrivacyPolicy(this);
            break;
        case R.id.primisson_overview:
            LawDetailActivity.openPermissionOverview(this);
            break;
        case R.id.sdk_overview:
            LawDetailActivity.openSdkOverview(this);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean shouldCheckMustPermission() {
        return false;
    }
}
