/*
 * Account authenticator whose only working path is addAccount, which replies with an intent that
 * opens this package's new-account screen. Every other operation returns null. That covers
 * property editing, confirming or updating credentials, token and token-label requests, and
 * feature queries, none of which produce a result bundle.
 */
package com.draberen.common.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SmartisanAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Kept so addAccount can read the package name.
     */
    private Context context;

    public SmartisanAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        // The reply holds only KEY_INTENT, so AccountManager launches that intent instead of
        // treating an account as already added. The response argument is never used to report a
        // result.
        Bundle reply = new Bundle();
        Intent intent = new Intent("com.draberen.account.action.NEW_ACCOUNT");
        //添加tag,用来识别具体的来源
        intent.putExtra("smartisan_origin_app_tag", "register_login");
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the screen as its own document task instead of inside
        // the caller's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // Restricting the intent to this package means only this app's handler for the NEW_ACCOUNT
        // action can receive it.
        intent.setPackage(context.getPackageName());
        reply.putParcelable(AccountManager.KEY_INTENT, intent);
        return reply;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        return null;
    }

}
