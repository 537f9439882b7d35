/*
 * Shows the cloud-service prompt and stores the user's choice before leaving the screen. Enable
 * records agree "1", turns sync on for the activity's task id and sets sync flag 7; disable
 * records "0" and turns sync off. Either way, a sync login moves on through switchFragment from
 * flow 2181 to 2182, while any other login records the PROMPT navigation state and finishes the
 * activity.
 */
package com.draberen.common.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draberen.common.sync.R;

import unnamed.AccountExtraKeys;
import unnamed.SyncUtils;

public class UserPromptFragment extends BaseFragment {
    private TextView backButton;
    private TextView promptTitle;
    private Button enableButton;
    private Button disableButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SyncUtils.log("UserPromptFragment", "onCreateView()");
        View view = inflater.inflate(R.layout.common_login_prompt, container, false);
        View title = view.findViewById(R.id.prompt_title_bar);
        backButton = (TextView) title.findViewById(R.id.back);
        backButton.setVisibility(View.GONE);
        promptTitle = (TextView) title.findViewById(R.id.title);
        promptTitle.setText(this.getString(R.string.promptTitle));
        enableButton = (Button) view.findViewById(R.id.enableCloudService);
        disableButton = (Button) view.findViewById(R.id.disableCloudService);

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement is stored as the string "1" or "0", not as a boolean.
                account.setAgree("1");
                accountStore.setSyncEnabled(accountActivity.getTaskId(), true);

                // Only the enable path sets this flag; disabling leaves it unchanged.
                SyncUtils.setSyncFlag(accountActivity, 7);

                if (isSyncLogin()) {
                    accountActivity.switchFragment(getFlowType(), 2182, null);
                } else {
                    // Non-sync logins end here: PROMPT is recorded before finish closes the
                    // activity, and no fragment switch happens.
                    accountActivity.setListener(AccountExtraKeys.NavigationState.PROMPT);
                    accountActivity.finish();
                }
            }
        });

        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.setAgree("0");
                accountStore.setSyncEnabled(accountActivity.getTaskId(), false);

                if (isSyncLogin()) {
                    accountActivity.switchFragment(getFlowType(), 2182, null);
                } else {
                    accountActivity.setListener(AccountExtraKeys.NavigationState.PROMPT);
                    accountActivity.finish();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        SyncUtils.log("UserPromptFragment", "onResume()");
        super.onResume();
        // Both buttons are enabled again on each resume; nothing in this class disables them.
        enableButton.setEnabled(true);
        disableButton.setEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SyncUtils.log("UserPromptFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        SyncUtils.log("UserPromptFragment", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SyncUtils.log("UserPromptFragment", "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        SyncUtils.log("UserPromptFragment", "onDetach()");
        super.onDetach();
    }

    // This handles the various animation.
    @Override
    public int getEnterAnim() {
        // Enters from the bottom and leaves to the bottom when popped; both other transitions use
        // fade_out.
        return R.anim.in_from_bottom;
    }

    @Override
    public int getExitAnim() {
        return R.anim.fade_out;
    }

    @Override
    public int getPopEnterAnim() {
        return R.anim.fade_out;
    }

    @Override
    public int getPopExitAnim() {
        return R.anim.out_to_bottom;
    }

    @Override
    public String getPhoneNumber() {
        return "UserPromptFragment";
    }

    @Override
    public int getFlowType() {
        // 2181 is passed as the source flow to switchFragment by both buttons.
        return 2181;
    }
}
