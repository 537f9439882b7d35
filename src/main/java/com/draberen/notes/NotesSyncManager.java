/*
 * Runs a user-triggered cloud sync and reports its result to one LoadCallback. startSync asks the
 * system sync framework to sync the first account of the app's account type, then waits for a
 * result broadcast naming its authority. A SyncListener attached to ImageTaskManager reports task
 * 3's start, success and failure through the same callback. Both paths update the shared syncing
 * flag. setCallback must come before startSync, which does nothing while the callback is null.
 */
package com.draberen.notes;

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
import unnamed.TaskListener;

public class NotesSyncManager {
    /**
     * Set by startSync; the result receiver compares each broadcast's authority against it, so a
     * broadcast can only be matched after startSync has run.
     */
    private String authority;
    private boolean syncing = false;
    private NotesApplication.LoadCallback callback;
    private SyncListener listener;
    private static NotesSyncManager instance;

    private NotesSyncManager() {
    }

    public static NotesSyncManager getInstance() {
        if (instance == null) {
            instance = new NotesSyncManager();
        }
        return instance;
    }

    public void setCallback(NotesApplication.LoadCallback callback) {
        this.callback = callback;
    }
    /**
     * Clears the listener's callback as well, though the listener stays attached to
     * ImageTaskManager and will be reused by the next startSync.
     */
    public void clearCallback(){
        callback = null;
        if (listener == null) {
            return;
        }
        listener.setCallback(null);
    }

    public void startSync(Context context){
        if (callback == null) {
            return;
        }
        // The listener is created and attached to ImageTaskManager only once; later calls just
        // swap in the current callback.
        if (listener == null) {
            listener = new SyncListener();
            ImageTaskManager.getInstance().addListener(listener);
        }
        listener.setCallback(callback);
        final Bundle mBundle = new Bundle();
        mBundle.putBoolean("force", true);
        mBundle.putBoolean("expedited", true);
        mBundle.putBoolean("force_sync_data", false);
        authority = "com.draberen.notet.notesinfo";
        // With no account of this type the callback gets onError(null) and syncing is left
        // unchanged, so no sync is requested and no receiver is registered.
        Account[] listCrowds = AccountManager.get(context).getAccountsByType(unnamed.AccountExtraKeys.ACCOUNT_TYPE);
        if (listCrowds.length == 0) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        syncing = true;
        DebugLog.logInfo(" sync start");
        // Only the first account returned is synced, even when several exist.
        ContentResolver.requestSync(listCrowds[0], authority, mBundle);
        IntentFilter filter = new IntentFilter("com.draberen.cloudsync.user_data_sync_result");
        // The receiver unregisters itself once a matching result arrives, so each startSync that
        // reaches this line registers it again.
        context.registerReceiver(syncResultReceiver, filter);
    }

    private final BroadcastReceiver syncResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.draberen.cloudsync.user_data_sync_result".equals(intent.getAction())) {
                // Only a broadcast for this authority settles the sync and removes the receiver;
                // one for another authority leaves it waiting for this one.
                if (authority.equals(intent.getStringExtra("authority"))) {
                    // A successful sync is reported through onCancelled; any other status goes to
                    // onError with the broadcast's error_code, which may be null.
                    if ("OK".equals(intent.getStringExtra("sync_status"))) {
                        DebugLog.logInfo(" sync done");
                        if (callback != null) {
                            callback.onCancelled();
                        }
                    } else {
                        DebugLog.logInfo(" sync error");
                        String errorCode = intent.getStringExtra("error_code");
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }
                    syncing = false;
                    context.unregisterReceiver(syncResultReceiver);
                }
            }
        }
    };

    /**
     * Ignores every task id except 3 and maps its events onto the LoadCallback: a start calls
     * onLoaded, a success calls onCancelled, and an error passes its code as text, so onError(3,
     * 500) sends "500".
     */
    class SyncListener implements TaskListener {
        private NotesApplication.LoadCallback callback;

        public void setCallback(NotesApplication.LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel(int i) {

        }

        @Override
        public void onStart(int i) {
            if (i == 3) {
                setSyncing(true);
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        }

        @Override
        public void onSuccess(int i) {
            if (i == 3) {
                setSyncing(false);
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        }

        @Override
        public void onError(int i, int errorCode) {
            if (i == 3) {
                setSyncing(false);
                if (callback != null) {
                    callback.onError(String.valueOf(errorCode));
                }
            }
        }
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSyncing(){
        return syncing;
    }
}
