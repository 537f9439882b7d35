/*
 * Handles the add-account screen opened by the authenticator's intent. If the user is already
 * logged in, it adds an account under the user name, or the subclass's custom name, with the type
 * from the intent, configures sync for it and closes. Otherwise it calls launchLogin and waits for
 * a result. A return with request code 111 while logged in repeats the add and also sets the
 * authenticator result with the name and type. The screen closes whatever the outcome.
 */
package com.bytedance.sdk.account.sync;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import unnamed.AccountClient;
import unnamed.AccountService;

public abstract class BaseAddAccountActivity extends AccountAuthenticatorActivity {

    private AccountService loginState;
    private String accountType;
    /**
     * Read once in onCreate from useCustomName, so the mode stays fixed for the rest of the
     * activity.
     */
    private boolean customNameMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customNameMode = useCustomName();
        accountType = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        loginState = AccountClient.getService(this);

        // 已经登录啦，配置(启用)同步
        if (loginState.isLogin()) {
            try {
                String name = customNameMode ? getCustomAccountName() : loginState.getUserName();
                // A null or empty name skips the add. A custom-name subclass that keeps the
                // default getCustomAccountName therefore adds no account.
                if (!TextUtils.isEmpty(name)) {
                    final Account account = new Account(name, accountType);
                    AccountManager.get(this).addAccountExplicitly(account, null, null);
                    AccountSyncManager.getInstance().configureSyncForAccount(account);
                }
            } catch (Throwable ignored) {
            }
            finish();
        } else {
            launchLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 111 can add the account; any other result just closes the
        // screen.
        if (requestCode == 111) {
            try {
                if (loginState.isLogin()) {
                    String name = customNameMode ? getCustomAccountName() : loginState.getUserName();
                    if (!TextUtils.isEmpty(name)) {
                        final Account account = new Account(name, accountType);
                        AccountManager.get(this).addAccountExplicitly(account, null, null);
                        AccountSyncManager.getInstance().configureSyncForAccount(account);

                        Bundle result = new Bundle();
                        result.putString(AccountManager.KEY_ACCOUNT_NAME, name);
                        result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                        // Without this result, the account manager treats the add as canceled when
                        // the activity finishes.
                        setAccountAuthenticatorResult(result);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        finish();
    }

    public abstract void launchLogin();

    protected boolean useCustomName() {
        return false;
    }

    protected String getCustomAccountName() {
        return null;
    }
}
