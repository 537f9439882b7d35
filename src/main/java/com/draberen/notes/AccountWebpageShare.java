/*
 * Adapts the app's account manager to the webpage-share AccountProvider and the TicketStore it
 * extends. The current account supplies the account name, the ticket token and the changed-account
 * check, which compares against the account id held by TicketStore. launchLogin opens the sync
 * activity for sign-in, but only once a device id is saved or can be collected.
 */
package com.draberen.notes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;
import com.mitara.notes.share.webpage.AccountProvider;
import com.mitara.notes.share.webpage.TicketStore;

public class AccountWebpageShare extends TicketStore implements AccountProvider {

    private SmartisanAccountManager accountManager;

    public AccountWebpageShare() {
	    accountManager = SmartisanAccountManager.getInstance(NewNotesApplication.getAppContext());
    }

	@Override
	public Object getAccountObject() {
		return getAccount();
	}

	@Override
	public void launchLogin(Activity activity) {
        AppInitializer appInitializer = AppInitializer.getInstance();
		// With no saved device id and an empty one from the agent, nothing is launched. A
		// non-empty id is collected first, so the account page opens with it stored.
		if (appInitializer.isDeviceIdSaved()) {
            openAccountPage(activity);
		} else if (!TextUtils.isEmpty(AppLogDeviceIdAgent.getInstance().getDid())) {
			appInitializer.collectDeviceId(activity, AppLogDeviceIdAgent.getInstance().getDid());
            openAccountPage(activity);
		}
	}

    private void openAccountPage(Activity activity) {
        Intent intent = new Intent("com.draberen.account.action.NEW_ACCOUNT");
        intent.setClassName(NewNotesApplication.getAppContext(), "com.draberen.notes.sync.MainSyncActivity");
        intent.putExtra("smartisan_origin_app_tag", "register_login");
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[] { 0, R.anim.slide_down_out });
        intent.putExtra("back_text", activity.getResources().getString(R.string.activity_title_back));
        // Request code 1 matches NewNotesActivity.onActivityResult, which finishes that activity
        // on any result other than RESULT_OK.
        activity.startActivityForResult(intent, 1);
    }


    public UserInfo getAccount() {
		return accountManager.getSmartisanAccount();
	}

	@Override
	public boolean isAccountChanged() {
		UserInfo account = getAccount();
		// A missing account reports true, the same as an account whose uid differs from the stored
		// id.
		if (account == null)
			return true;
		return !TextUtils.equals(account.getUid(), this.getAccountId());
	}

	@Override
	public void requestTicket(Context context) {
		saveTicket(getAccount().getToken());
	}

	@Override
	public String getAccountName() {
		return getAccount().getUid();
	}

}
