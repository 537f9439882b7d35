/*
 * Keeps one process-wide handle to CommonSyncService. Binding starts the connection, and the
 * ServiceConnection sets the reference once the binder arrives and clears it on disconnect;
 * unbinding also clears it. startSyncDataTask forwards to the service only while that reference is
 * set.
 */
package com.draberen.common.sync.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import unnamed.SyncUtils;

public class CommonSyncServiceManager {

    private static CommonSyncServiceManager instance = null;

    private CommonSyncService service;

    private CommonSyncServiceManager() {
        super();
    }

    public static CommonSyncServiceManager getInstance() {
        // Created lazily on the first call, without locking.
        if (instance == null) {
            instance = new CommonSyncServiceManager();
        }
        return instance;
    }

    public void bindCommonSyncService(Context context) {
        // A bind is only issued while no service reference is held; until onServiceConnected runs,
        // the reference is still null.
        if (service == null) {
            SyncUtils.log("CommonSyncServiceManager", "bindCommonSyncService()");
            context.bindService(new Intent(context, CommonSyncService.class),
                    connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindCommonSyncService(Context context) {
        if (service != null) {
            SyncUtils.log("CommonSyncServiceManager", "unbindCommonSyncService()");
            context.unbindService(connection);
            service = null;
        }
    }

    public void startSyncDataTask(int taskId, boolean isManual, boolean isChecked, boolean forceSync) {
        // Requests made before onServiceConnected or after unbinding are dropped, not queued.
        if (service != null) {
            SyncUtils.log("CommonSyncServiceManager", "startSyncDataTask()");
            service.sendSyncData(taskId, isManual, isChecked, forceSync);
        }
    }

    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because CommonSyncService.onBind returns a LocalBinder.
            CommonSyncService.LocalBinder binder = (CommonSyncService.LocalBinder) service;
            CommonSyncServiceManager.this.service = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CommonSyncServiceManager.this.service = null;
        }
    };
}
