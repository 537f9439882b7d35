/*
 * Runs sync work off the main thread. A bound client calls sendSyncData, which packs the request
 * into a Message for a handler on a background HandlerThread. That handler either removes a task
 * or builds one with SyncTaskFactory and hands it to the shared ImageTaskManager, holding
 * SyncUtils.syncLock for both. After each handled request an empty task queue clears the sync
 * flag. An account listener, registered in onCreate and removed in onDestroy, drops queued tasks
 * and writes an exit log whenever an account check finishes.
 */
package com.draberen.common.sync.services;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.draberen.common.accounts.AccountListener;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.SyncManager;

import unnamed.BaseSyncTask;
import unnamed.ImageTaskManager;
import unnamed.ScopedStorageUpgrader;
import unnamed.SyncLogManager;
import unnamed.SyncTaskFactory;
import unnamed.SyncUtils;

public class CommonSyncService extends Service {

    private ServiceHandler handler;

    private Looper looper;

    private ImageTaskManager syncManager = ImageTaskManager.getInstance();

    /**
     * Carries the two flags that don't fit in Message.arg1 and arg2, which hold the task id and
     * the isChecked flag.
     */
    private class SyncParams {
        public boolean isManual;
        public boolean forceSync;
    }

    private Context context;

    private AccountListener accountListener = new AccountListener() {

        @Override
        public void onFieldChanged(int field, String value) {
        }

        @Override
        public void onAccountSelected(Account account) {
        }

        // Runs on every check result, success or not: queued tasks are dropped, an exit log is
        // written with the previous user's id and the cached avatar file is deleted.
        @Override
        public void onAccountChecked(Account account, boolean success) {
            SyncUtils.beginAccountSync(context);
            syncManager.clearTasks();

            String uid = SmartisanAccountManager.getInstance(context).getPreviousUserId();
            new SyncLogManager(context).insertExitLog(success, System.currentTimeMillis(), uid);
            SyncUtils.deleteCachedFile(context, "avatar.png");
        }
    };

    @Override
    public void onCreate() {

        SyncUtils.log("CommonSyncService", "onCreate()");

        // 启动一个线程
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper() below can return its looper.
        thread.start();

        if (SyncUtils.getSyncContext() == null) {
            SyncUtils.initSyncContext(this);
        }

        // 走到现在Looper已经准备好了
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);

        // Set before the listener is registered, because the listener's callback reads this field.
        context = this;
        SmartisanAccountManager.getInstance(this).addListener(accountListener);

        initSync();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SyncUtils.log("CommonSyncService", "onStartCommand()");

        return START_STICKY;
    }

    public void sendSyncData(int taskId, boolean isManual, boolean isChecked, boolean forceSync) {
        SyncUtils.log("CommonSyncService", "sendSyncData()");
        SyncUtils.flushState();
        Message msg = handler.obtainMessage();
        // A task id of -1 is dropped and the obtained message is never sent. For example, (3,
        // true, false, false) becomes arg1 = 3 and arg2 = 0, which the handler treats as removing
        // task 3.
        if (taskId != -1) {
            SyncParams params = new SyncParams();
            msg.arg1 = taskId;
            params.isManual = isManual;
            params.forceSync = forceSync;
            msg.obj = params;
            msg.arg2 = isChecked ? 1 : 0;
            handler.sendMessage(msg);
        }
    }

    private void initSync() {
        SyncUtils.initSyncContext(this);
    }

    private void startSyncTask(int taskId, SyncParams params) {
        BaseSyncTask task;
        SyncUtils.log("CommonSyncService", "begin synchronizing in service and task id is " + taskId);

        SmartisanAccountManager accountManager = SmartisanAccountManager.getInstance(this);
        if (!accountManager.hasAccount()) {
            SyncUtils.log("CommonSyncService","There is no smartisan account.");
            return;
        }

        // Task 7 is queued when the email or the phone isn't active, or when 7 is asked for
        // directly, on top of any requested task.
        if (!accountManager.getSmartisanAccount().isEmailActive()
                || !accountManager.getSmartisanAccount().isPhoneActive() || taskId == 7) {
            SyncUtils.log("CommonSyncService", "Synchronizing in service and task id is 7 ......");
            task = SyncTaskFactory.createTask(this, 7);
            task.setManual(params.isManual);
            addSyncTask(task);
        }

        // The requested task runs only if it matches SyncManager's current id; e.g. a push asking
        // for 3 while SyncManager reports 2 queues nothing here.
        if (taskId == SyncManager.getInstance().getTaskId()) {
            SyncUtils.log("CommonSyncService", "Synchronizing in service and task id is " + taskId + " ......");
            task = SyncTaskFactory.createTask(this, taskId);
            task.setManual(params.isManual);
            task.setForcedSync(params.forceSync);
            addSyncTask(task);
        }
    }

    private void addSyncTask(BaseSyncTask task) {
        synchronized (SyncUtils.syncLock) {
            syncManager.executeTask(task);
        }
    }

    private void removeSyncTask(int taskId) {
        synchronized (SyncUtils.syncLock) {
            syncManager.removeTask(taskId);
        }
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Every request, removals included, is dropped until ScopedStorageUpgrader reports
            // done, and it isn't retried.
            if (!ScopedStorageUpgrader.isDone()) {
                SyncUtils.log("CommonSyncService", "SYNC_ENABLE false!!!");
                return;
            }
            int taskId = msg.arg1;
            SyncParams params = (SyncParams) msg.obj;
            if (msg.arg2 == 0) {
                SyncUtils.log("CommonSyncService", "Remove task, taskId = " + taskId);
                removeSyncTask(taskId);
                checkSyncStatus();
            } else {
                SyncUtils.log("CommonSyncService", "handleMessage(), taskId = "
                        + taskId);
                // Id 0 means SyncManager's current id, and 2, 3 and 7 pass through as given; any
                // other id starts nothing but still reaches checkSyncStatus.
                switch (taskId) {
                    case 0:
                        startSyncTask(SyncManager.getInstance().getTaskId(), params);
                        break;
                    case 7:
                    case 2:
                    case 3:
                        startSyncTask(taskId, params);
                }
                checkSyncStatus();
            }
        }
    }

    /**
     * Clears the sync flag once no tasks remain, so a request that queued nothing also ends the
     * sync state.
     */
    private void checkSyncStatus() {
        if (syncManager.getTaskCount() == 0) {
            SyncUtils.clearSyncFlag();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        SyncUtils.log("CommonSyncService", "onBind()");
        return new LocalBinder();
    }

    /**
     * Class for clients to access. Because we know this service always runs in
     * the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public CommonSyncService getService() {
            return CommonSyncService.this;
        }
    }

    @Override
    public void onDestroy() {
        SyncUtils.log("CommonSyncService", "onDestroy()");

        // Drops requests still waiting on the background handler so none run after destruction.
        handler.removeCallbacksAndMessages(null);
        SmartisanAccountManager.getInstance(this).removeListener(accountListener);
    }
}
