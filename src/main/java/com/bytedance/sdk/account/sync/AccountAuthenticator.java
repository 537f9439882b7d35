/*
 * Backs the system account type for this app with a minimal authenticator: only addAccount does
 * real work, and every other operation returns null. addAccount returns no intent when the
 * logged-in user's name already exists as an account of the requested type. Otherwise it hands the
 * system an intent for the app's own add-account screen, carrying the authenticator response so
 * that screen can report back.
 */
package com.bytedance.sdk.account.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import unnamed.AccountClient;
import unnamed.AccountService;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Kept for the login-service and account-manager lookups in addAccount.
     */
    private Context context;

    AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        try {
            AccountService service = AccountClient.getService(context);
            String appAccount = service.getUserName();
            AccountManager am = AccountManager.get(context);

            // The duplicate check runs only for a logged-in user with a non-empty name. A
            // logged-out user, or an empty name, always gets the add-account intent.
            if (service.isLogin() && !TextUtils.isEmpty(appAccount)) {
                Account[] accounts = am.getAccountsByType(accountType);
                if (accounts != null) {
                    for (Account account : accounts) {
                        if (appAccount.equals(account.name)) {
                            return null;
                        }
                    }
                }
            }

            // The action is derived from the package name and the intent is pinned to this
            // package. For example, package "a.b" gives the action "a.b.account.sync.add".
            Intent intent = new Intent(context.getPackageName() + ".account.sync.add");
            intent.setPackage(context.getPackageName());
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        } catch (Throwable t) {
            // Any failure while reading the login state or building the intent yields null rather
            // than an exception to the account manager.
            return null;
        }
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        return null;
    }
}
