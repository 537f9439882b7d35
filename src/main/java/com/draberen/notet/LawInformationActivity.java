/*
 * Lists the four legal documents and opens the matching LawDetailActivity page when a row is
 * tapped. onCreate binds the rows and the back label to one shared onClick that dispatches on view
 * id, and setupTitleBar fills in the bar texts.
 */
package com.draberen.notet;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LawInformationActivity extends SettingStatusBarActivity implements View.OnClickListener {

    private TextView titleView, backView, backPlaceholderView;
    private RelativeLayout privacyPolicyItem, userAgreementItem, permissionOverviewItem, sdkOverviewItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_information);
        titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        backView = (TextView) findViewById(R.id.setting_titlebar_back);
        backPlaceholderView = (TextView) findViewById(R.id.setting_titlebar_back_no_used);
        userAgreementItem = (RelativeLayout) findViewById(R.id.law_user_agreement);
        privacyPolicyItem = (RelativeLayout) findViewById(R.id.law_privacy_policy);
        permissionOverviewItem = (RelativeLayout) findViewById(R.id.primisson_overview);
        sdkOverviewItem = (RelativeLayout) findViewById(R.id.sdk_overview);
        userAgreementItem.setOnClickListener(this);
        privacyPolicyItem.setOnClickListener(this);
        permissionOverviewItem.setOnClickListener(this);
        sdkOverviewItem.setOnClickListener(this);
        // Must follow the findViewById calls above, because it uses the title and back views they
        // assign.
        setupTitleBar();
    }

    private void setupTitleBar() {
        backView.setBackgroundResource(R.drawable.setting_back_arrow);
        // The back label and its placeholder read the settings title, while the bar title uses the
        // law-information string that LawDetailActivity shows as its back label.
        backView.setText(R.string.title_activity_setting);
        backPlaceholderView.setText(R.string.title_activity_setting);
        backView.setOnClickListener(this);
        titleView.setText(R.string.low_info);
        // In right-to-left locales only the title's left padding is swapped for the
        // service_title_padding_left dimension.
        if (LocaleUtils.isRtlLocale(this)) {
            int leftPadding = (int) getResources().getDimension(R.dimen.service_title_padding_left);
            titleView.setPadding(leftPadding, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
    }

    @Override
    public void onClick(View v) {
        // The back label shares this listener with the four rows; any other view id falls through
        // the switch and does nothing.
        switch (v.getId()) {
            case R.id.law_privacy_policy:
                LawDetailActivity.openPrivacyPolicy(this);
                break;
            case R.id.law_user_agreement:
                LawDetailActivity.openUserAgreement(this);
                break;
            case R.id.primisson_overview:
                LawDetailActivity.openPermissionOverview(this);
                break;
            case R.id.sdk_overview:
                LawDetailActivity.openSdkOverview(this);
                break;
            case R.id.setting_titlebar_back:
                finish();
                break;
        }
    }

    @Override
    public boolean shouldCheckMustPermission() {
        return false;
    }
}
