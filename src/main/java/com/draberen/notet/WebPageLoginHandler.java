/*
 * Acts as the AccountProvider for web-page sharing. It reads the signed-in user from the account
 * manager, saves that user's token through TicketStore, and starts the login screen for result
 * with request code 1. Login starts only if ReleaseInitializer has finished, or after it is handed
 * a device id that is not empty. With neither, launchLogin does nothing.
 */
package com.draberen.notet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;
import com.mitara.notes.share.webpage.AccountProvider;
import com.mitara.notes.share.webpage.TicketStore;

public class WebPageLoginHandler extends TicketStore implements AccountProvider {
    /**
     * Fetched once, when the handler is created, using the application context.
     */
    private SmartisanAccountManager accountManager = SmartisanAccountManager.getInstance(NewNotesApplication.getAppContext());

    @Override
    public Object getAccountObject() {
        return getUserInfo();
    }

    @Override
    public void launchLogin(Activity activity) {
        ReleaseInitializer rls = ReleaseInitializer.getInstance();
        if (rls.isDeviceIdSaved()) {
            startLoginActivity(activity);
        } else if (!TextUtils.isEmpty(AppLogDeviceIdAgent.getInstance().getDid())) {
            // collectDeviceId can still skip setup, for example when isWifiAvailable is false, and
            // login starts either way.
            rls.collectDeviceId(activity, AppLogDeviceIdAgent.getInstance().getDid());
            startLoginActivity(activity);
        }
    }

    private void startLoginActivity(Activity activity) {
        Intent intent = new Intent("com.draberen.account.action.NEW_ACCOUNT");
        intent.setClassName(NewNotesApplication.getAppContext(), "com.draberen.notet.sync.MainSyncActivity");
        intent.putExtra("smartisan_origin_app_tag", "register_login");
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[]{0, R.anim.slide_down_out});
        intent.putExtra("back_text", activity.getResources().getString(R.string.activity_title_back));
        activity.startActivityForResult(intent, 1);
    }


    public UserInfo getUserInfo() {
        return accountManager.getSmartisanAccount();
    }

    /**
     * Having no signed-in user counts as a change. Otherwise a change means the uid differs from
     * getAccountId.
     */
    @Override
    public boolean isAccountChanged() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return true;
        }
        return !TextUtils.equals(userInfo.getUid(), getAccountId());
    }

    @Override
    public void requestTicket(Context context) {
        // Needs a signed-in user. getUserInfo can return null, as isAccountChanged allows, and
        // that would throw here and in getAccountName.
        saveTicket(getUserInfo().getToken());
    }

    @Override
    public String getAccountName() {
        return getUserInfo().getUid();
    }
}
