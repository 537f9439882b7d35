/*
 * Runs Runnables on an AsyncTask worker thread while a non-cancelable progress dialog shows a
 * message from a resource id, then runs an optional callback on the main thread. The helper and
 * its inner task share the running flag, the single reused dialog and the handler that posts the
 * show. A call to runInBackground prepares the dialog, onPreExecute posts the show and sets
 * running, the actions run in the background, and onPostExecute runs the callback. The dialog
 * stays up, and new runs are refused, until dismiss is called.
 */
package com.draberen.feedbackhelper.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

public class ProgressHelper {

    private final Activity activity;
    private boolean running;
    private final Handler handler;
    private ProgressDialog dialog;

    public ProgressHelper(Activity activity) {
        this.activity = activity;
        handler = new Handler();
    }

    /**
     * Returns without doing anything while running is true, and since only dismiss clears it, a
     * finished task still blocks new runs until dismiss is called.
     */
    public void runInBackground(Runnable action, Runnable callback, int messageId) {
        if (running) return;
        new ProgressTask(messageId, callback).execute(action);
    }

    public void dismiss() {
        // Removing the pending show first means a dismiss that arrives before the posted show runs
        // stops the dialog from appearing later.
        handler.removeCallbacks(showDialogRunnable);
        running = false;
        // When the activity is finishing, this returns before dismissing, so the dialog reference
        // is kept.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private class ProgressTask extends AsyncTask<Runnable, Void, Void> {

        final Runnable callback;

        public ProgressTask(int messageId, Runnable callback) {
            this.callback = callback;
            // The dialog is created once and reused, and each run only replaces its message.
            if (dialog == null) {
                dialog = createDialog();
            }
            dialog.setMessage(activity.getText(messageId));
        }

        private ProgressDialog createDialog() {
            final ProgressDialog dialog =
                new ProgressDialog(
                    activity,
                    android.R.style.Theme_Holo_Light_Dialog_MinWidth);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            return dialog;
        }

        @Override
        protected void onPreExecute() {
            // Posting the show, even with zero delay, defers it to the handler's next message pass
            // instead of showing it inside execute.
            handler.postDelayed(showDialogRunnable, 0);
            running = true;
        }

        @Override
        protected Void doInBackground(Runnable... actions) {
            return runAll(actions);
        }

        /**
         * Runs the actions in order on the worker thread and skips them when the array is null.
         */
        protected Void runAll(Runnable... actions) {
            if (actions != null) {
                for (int i = 0; i < actions.length; i++) {
                    actions[i].run();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            runCallback(result);
        }

        protected void runCallback(Void result) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.show();
            }
        }
    };
}
