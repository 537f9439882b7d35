/*
 * Runs a Runnable on an AsyncTask worker and, if the work is still running after 500 ms, shows a
 * non-cancelable progress dialog over the activity. runAsync builds a ModalDialogAsyncTask. Its
 * constructor creates or reuses the one shared dialog and sets its message. onPreExecute schedules
 * the delayed show on mHandler, doInBackground runs the work and then removes that pending show,
 * and onPostExecute dismisses the dialog and runs the follow-up callback.
 * clearPendingProgressDialog cancels a pending show and dismisses and drops the dialog, so the
 * next task creates a new one.
 */
package com.mitara.notes.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import mitara.app.SmartisanProgressDialogCompat;

public class AsyncDialog {
    private final Activity mActivity;
    private final Handler mHandler;
    private SmartisanProgressDialogCompat mProgressDialog;
    /**
     * Posted with a 500 ms delay, it shows whichever dialog mProgressDialog holds when it fires,
     * and does nothing if clearPendingProgressDialog has since set it to null.
     */
    private Runnable mShowProgressDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }
    };

    public AsyncDialog(Activity activity) {
        mActivity = activity;
        // The no-argument Handler binds to the looper of the constructing thread, so build this
        // object on a thread with a looper, normally the UI thread where the dialog must appear.
        mHandler = new Handler();
    }

    public void clearPendingProgressDialog() {
        mHandler.removeCallbacks(mShowProgressDialogRunnable);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public void runAsync(Runnable backgroundTask,
            final Runnable afterBackgroundTask, int backgroundTaskMessageIdForProgressDialog) {
        new ModalDialogAsyncTask(backgroundTaskMessageIdForProgressDialog,
                afterBackgroundTask).execute(new Runnable[]{backgroundTask}); // one Runnable alone would pick the static AsyncTask.execute(Runnable)
    }

    private class ModalDialogAsyncTask extends AsyncTask<Runnable, Void, Void> {
        final Runnable mPostExecuteTask;

        public ModalDialogAsyncTask(int backgroundTaskMessageIdForProgressDialog,
                Runnable afterBackgroundTask) {
            mPostExecuteTask = afterBackgroundTask;
            // One dialog is shared by every task of this AsyncDialog, and a later task only
            // replaces its message.
            if (mProgressDialog == null) {
                mProgressDialog = createProgressDialog();
            }
            mProgressDialog.setMessage(mActivity.getText(
                    backgroundTaskMessageIdForProgressDialog));
        }

        private SmartisanProgressDialogCompat createProgressDialog() {
            SmartisanProgressDialogCompat p = new SmartisanProgressDialogCompat(mActivity);
            p.setCanceledOnTouchOutside(false);
            p.setCancelable(false);
            return p;
        }

        @Override
        protected Void doInBackground(Runnable... params) {
            if (params != null) {
                try {
                    for (Runnable r : params) {
                        r.run();
                    }
                } finally {
                    // This sits in finally so the delayed show is cancelled even if a task throws.
                    // Work that finishes within 500 ms never shows the dialog.
                    mHandler.removeCallbacks(mShowProgressDialogRunnable);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When the activity is finishing, neither the dismissal nor the follow-up callback
            // runs.
            if (mActivity.isFinishing()) {
                return;
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (mPostExecuteTask != null) {
                mPostExecuteTask.run();
            }
        }

        @Override
        protected void onPreExecute() {
            mHandler.postDelayed(mShowProgressDialogRunnable, 500);
        }
    }
}
