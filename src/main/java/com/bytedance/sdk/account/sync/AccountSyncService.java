/*
 * Bound service that exposes one shared AccountSyncAdapter to the sync framework. The adapter is
 * created once per process under a static lock and reused by later service instances. When the
 * manager reports sync enabled, a start request returns START_NOT_STICKY, so the system does not
 * recreate the service after killing it.
 */
package com.bytedance.sdk.account.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountSyncService extends Service {

    private static final Object syncLock = new Object();
    private static AccountSyncAdapter syncAdapter;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AccountSyncManager.getInstance().isSyncEnabled()) {
            return Service.START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new AccountSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
