/*
 * Provides the account operations by combining the device AccountManager with the ticket and
 * account-id storage inherited from TicketStore. The current account is the first one of a fixed
 * type, and whether it changed is judged against the stored account id. Tickets are fetched
 * through a content-provider call, decrypted with the static key, and stored again encrypted with
 * the keystore key.
 */
package com.mitara.notes.share.webpage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;

public class SmartisanAccountProvider extends TicketStore implements AccountProvider {
    public Account getAccount() {
        AccountManager mAccountManager = (AccountManager)NotesApplication
                .getAppContext().getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = mAccountManager.getAccountsByType("com.draberen");
        // Returns null when no account of this type exists; when there are several, only the first
        // is used.
        if (accounts.length == 0) {
            return null;
        }
        return accounts[0];
    }

    @Override
    public boolean isAccountChanged() {
        Account account = getAccount();
        if (account == null) {
            return true;
        }
        // Compares the live account name with the id stored by saveAccountId; an unset id reads as
        // an empty string, so any present account then counts as changed.
        return !TextUtils.equals(account.name, getAccountId());
    }

    @Override
    public Object getAccountObject() {
        return getAccount();
    }

    @Override
    public String getAccountName() {
        // Needs an account to exist, because getAccount returns null when there is none.
        return getAccount().name;
    }

    @Override
    public void launchLogin(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName("com.mitara.cloudsync", "com.mitara.accounts.AccountsActivity");
        intent.putExtra("smartisan_origin_app_tag", "register_login");
        intent.putExtra("anim_resource_id", new int[]{0, 1});
        // Request code 1 identifies the login result when it reaches the calling activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }

    @Override
    public void requestTicket(Context context) {
        Uri uri = Uri.parse("content://com.mitara.cloudsync.accountcenter");
        try {
            ContentResolver resolver = context.getContentResolver();
            String callerPkg = context.getPackageName();
            Bundle inArg = new Bundle();
            inArg.putString("pkg", callerPkg);
            // The provider returns the ticket encrypted; a null bundle or an empty value leaves
            // the stored ticket as it was.
            Bundle result = resolver.call(uri, "request_account_ticket", null, inArg);
            String encrypted = null;
            if (result != null) {
                encrypted = result.getString("cloudsync_ticket", null);
            }
            if (!TextUtils.isEmpty(encrypted)) {
                // If decryption fails, decryptWithStaticKey returns null and that null is what
                // gets passed to saveTicket.
                String originalId = decryptWithStaticKey(encrypted);
                saveTicket(originalId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
