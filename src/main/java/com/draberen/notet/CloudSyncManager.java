/*
 * Keeps one manager for the process. It requests a sync of the notes authority for the first
 * account of the app's account type and reports the outcome to a LoadCallback by two routes. The
 * first route is a broadcast receiver registered per request. The second is a SyncListener, added
 * once to ImageTaskManager, that forwards sync events of type 3. Both routes clear the shared
 * syncing flag. setCallback must come before startSync, which does nothing without a callback.
 */
package com.draberen.notet;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.utils.DebugLog;

import unnamed.ImageTaskManager;
import unnamed.SyncStateListener;

/**
 * Requests a notes sync and reports its result to the registered callback.
 */
public class CloudSyncManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CloudSyncManager instance;
    private boolean syncing = false;
    private NotesApplication.LoadCallback callback;
    private SyncListener syncListener;
    /**
     * startSync sets this before it registers the receiver, so onReceive never sees it unset.
     */
    private String authority;

    /**
     * Handles only results for the current authority, and unregisters on those alone.
     * Each startSync registers this receiver once.
     */
    private final BroadcastReceiver syncResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.draberen.cloudsync.user_data_sync_result".equals(intent.getAction())) {
                if (authority.equals(intent.getStringExtra("authority")) ) {
                    // Any status other than "OK", including a missing one, counts as a failure. In
                    // that case onFailed receives the error_code extra, which may be null.
                    if ("OK".equals(intent.getStringExtra("sync_status"))) {
                        DebugLog.logInfo(" sync done");
                        if (callback != null) {
                            callback.onFinished();
                        }
                    } else {
                        DebugLog.logInfo(" sync error");
                        String errorCode = intent.getStringExtra("error_code");
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                    // The flag is cleared and the receiver unregistered whether or not a callback
                    // is set.
                    syncing = false;
                    context.unregisterReceiver(syncResultReceiver);
                }
            }
        }
    };

    private CloudSyncManager() {

    }

    public static CloudSyncManager getInstance() {
        if (instance == null) {
            instance = new CloudSyncManager();
        }
        return instance;
    }

    public void setCallback(NotesApplication.LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * The listener stays added to ImageTaskManager and only its callback is dropped. Later type-3
     * events still update syncing but reach no callback.
     */
    public void detachCallback() {
        this.callback = null;
        if(syncListener == null) {
            return;
        }
        syncListener.setCallback(null);
    }

    public void startSync(Context context) {
        // Without a callback no sync is requested at all.
        if (callback == null) {
            return;
        }
        // The listener is created and added once per manager, and later calls only swap its
        // callback.
        if (syncListener == null) {
            syncListener = new SyncListener();
            ImageTaskManager.getInstance().addListener(syncListener);
        }
        syncListener.setCallback(callback);
        Bundle extras = new Bundle();
        // "force" and "expedited" are the framework's manual and expedited sync extras.
        // force_sync_data is passed through to the sync adapter.
        extras.putBoolean("force", true);
        extras.putBoolean("expedited", true);
        extras.putBoolean("force_sync_data", false);
        String type = "com.draberen.notet.account";
        authority = "com.draberen.notet.notesinfo";
        Account[] accounts = AccountManager.get(context).getAccountsByType(type);
        // With no account, onFailed receives null, syncing stays unchanged and the receiver is not
        // registered.
        if (accounts.length == 0) {
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }
        syncing = true;
        DebugLog.logInfo(" sync start");
        // Only the first account of the type is synced.
        ContentResolver.requestSync(accounts[0], authority, extras);
        IntentFilter intentFilter = new IntentFilter("com.draberen.cloudsync.user_data_sync_result");
        context.registerReceiver(syncResultReceiver, intentFilter);
    }

    public void setSyncing(boolean mSyncing) {
        syncing = mSyncing;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Acts only on events of type 3 and ignores all other types. Started calls onLoaded, finished
     * calls onFinished, and failed calls onFailed with the error as a string, so error 7 arrives
     * as "7".
     */
    class SyncListener implements SyncStateListener {
        private NotesApplication.LoadCallback callback;
        public void setCallback(NotesApplication.LoadCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onSyncStarted(int type) {
            if (type == 3) {
                setSyncing(true);
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        }

        @Override
        public void onSyncFinished(int type) {
            if (type == 3) {
                setSyncing(false);
                if (callback != null) {
                    callback.onFinished();
                }
            }

        }

        @Override
        public void onSyncFailed(int type, int error) {
            if (type == 3) {
                setSyncing(false);
                if (callback != null) {
                    callback.onFailed(String.valueOf(error));
                }
            }
        }

        @Override
        public void onSyncProgress(int type) {
            //Nothing to do
        }
    }


}
