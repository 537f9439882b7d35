/*
 * Shows the notice screen that offers sign-in or registration, with a title bar, a back label and
 * a description naming the app being synced. onCreateView builds the whole view and reads the back
 * text and task id from the hosting accountActivity. The other lifecycle overrides only call super
 * and log. The remaining overrides give right-to-left slide animations and flow type 2178, which
 * FragmentFactory maps back to this class.
 */
package com.draberen.common.accounts;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.common.sync.R;

import unnamed.SyncUtils;

public class LoginOrRegisterFragment extends BaseFragment {
    private TextView titleView;

    private TextView backView;

    private TextView descriptionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SyncUtils.log("LoginOrRegisterFragment","onCreateView()");
        rootView = inflater.inflate(R.layout.common_accounts_notice,container,false);
        View titleBar = rootView.findViewById(R.id.notice_title_bar);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        titleView.setText(getString(R.string.smartisan_mover));
        Configuration mConfiguration = getResources().getConfiguration();
        // When the font scale is above 1.1, the title is anchored to the right of the back view
        // with the s_a_back_marginLeft margin. At 1.1 or below, the placement from the layout XML
        // is kept.
        if(mConfiguration.fontScale > 1.1f){
            int margin=(int) getResources().getDimension(R.dimen.s_a_back_marginLeft);
            // The cast requires the title's parent in the layout to be a RelativeLayout. Any other
            // parent type throws ClassCastException.
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.leftMargin=margin;
            params.addRule(RelativeLayout.RIGHT_OF,R.id.back);//设置title的位置
            titleView.setLayoutParams(params);
        }

        backView = (TextView) titleBar.findViewById(R.id.back);
        backView.setText(accountActivity.getBackText());
        descriptionView = (TextView) rootView.findViewById(R.id.description_content);
        // The note name is the default. Task id 2 switches it to the calendar name, and 3 sets the
        // note name again, so any other id, for example 1, also shows the note name.
        String appName = getString(R.string.note);
        if(accountActivity.getTaskId() == 2) {
            appName = getString(R.string.calender);
        } else if (accountActivity.getTaskId() == 3) {
            appName = getString(R.string.note);
        }
        // The chosen app name fills the format placeholder in description_content.
        String description = String.format(getString(R.string.description_content), appName);
        descriptionView.setText(description);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SyncUtils.log("LoginOrRegisterFragment","onActivityCreated()");
    }





    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SyncUtils.log("LoginOrRegisterFragment","onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SyncUtils.log("LoginOrRegisterFragment","onDetach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncUtils.log("LoginOrRegisterFragment","onDestroy()");
    }

    @Override
    public int getEnterAnim() {
        return R.anim.in_from_right;
    }

    @Override
    public int getExitAnim() {
        return R.anim.out_to_left;
    }


    @Override
    public int getFlowType() {
        return 2178;
    }

    @Override
    public String getPhoneNumber() {
        return "LoginOrRegisterFragment";
    }

}
