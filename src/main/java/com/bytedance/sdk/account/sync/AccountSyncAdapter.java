/*
 * Sync adapter whose sync run only starts the app's own service with the action
 * "<package>.account.sync.adapter.service", pinned to the package. The account, extras, authority
 * and SyncResult are ignored.
 */
package com.bytedance.sdk.account.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

    AccountSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        try{
            Context context = getContext();
            String packageName = context.getPackageName();
            Intent intent = new Intent(packageName + ".account.sync.adapter.service");
            intent.setPackage(packageName);
            // Every Throwable from starting the service is swallowed, so no error is ever recorded
            // in syncResult.
            getContext().startService(intent);
        }catch (Throwable ignored){
        }
    }
}
