/*
 * Shows the app-update prompt and follows one download through four states: idle, downloading,
 * downloaded and failed. Texts and flags come from the UpdateController singleton fetched in
 * onCreate. Button clicks move the state and call the controller, while download callbacks arrive
 * through postApplyState, postDownloadFailed and setProgress. applyState maps the state to one of
 * three layouts: the prompt, the progress bar or the failure message. In a forced update any
 * dismiss ends the app.
 */
package com.mitara.notes.init.update;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;
import com.ss.android.update.UpdateDialogActions;
import com.ss.android.update.ApkInstallUtils;
import com.ss.android.update.UpdateController;
import com.ss.android.update.UpdateService;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateMainDialog extends Dialog implements View.OnClickListener, UpdateDialogActions {
    private final Activity activity;

    private TextView titleText;
    private Button cancelButton;
    private Button confirmButton;
    private TextView tipText;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView downloadProgressText;
    private UpdateController updateManager;
    /**
     * Resolved when the dialog is constructed; it receives the show, close and update-click
     * reports, each tagged with sceneFlag.
     */
    private final UpdateService updateService = ServiceManager.getService(UpdateService.class);
    private boolean sceneFlag;
    /**
     * Set by clicks and the download callbacks; refreshViews may reset it to idle or downloaded
     * depending on whether getDownloadedApk returns a file.
     */
    private int state = STATE_IDLE;

    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DOWNLOADED = 2;
    private static final int STATE_FAILED = 3;

    public UpdateMainDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(com.ss.android.update.R.drawable.transparent);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(com.ss.android.update.R.style.update_dialog_animation);
        }
        // Neither back nor an outside touch closes the dialog, so closing goes through the buttons
        // or a dismiss call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        updateManager = UpdateController.getInstance();
        bindViews();
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.dialog_title);
        cancelButton = (Button) findViewById(R.id.dialog_button_cancel);
        confirmButton = (Button) findViewById(R.id.dialog_button_confirm);
        tipText = (TextView) findViewById(R.id.update_tip);
        progressLayout = (LinearLayout) findViewById(R.id.update_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.update_progressbar);
        downloadProgressText = (TextView) findViewById(R.id.update_download_progress);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * When the APK is ready the controller's title is used as it is, even if empty; otherwise an
     * empty title falls back to the forced or normal update title.
     */
    private String resolveTitle(boolean isReady) {
        String title = updateManager.getTitle();
        if (!isReady && TextUtils.isEmpty(title)) {
            title = updateManager.isForceUpdate() ? activity.getString(com.ss.android.update.R.string.update_title_force) : activity.getString(R.string.update_btn_title);
        }
        return title;
    }

    private String resolveContent(boolean isReady) {
        String content = isReady ? updateManager.getInstallContent() : updateManager.getUpdateContent();
        // An empty content falls back to a string formatted with the manager's version text.
        return TextUtils.isEmpty(content) ? activity.getString(R.string.update_btn_content, updateManager.getVersionText()) : content;
    }

    /**
     * Recomputes the state from getDownloadedApk instead of trusting the stored value, so a
     * downloaded state with no APK file goes back to idle. The progress layout is hidden only in
     * the ready branch; in the idle branch it keeps whatever visibility it had.
     */
    private void refreshViews() {
        // A non-null file from getDownloadedApk marks the download as ready.
        boolean isReady = updateManager.getDownloadedApk() != null;
        if (isReady) {
            state = STATE_DOWNLOADED;
            tipText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else {
            state = STATE_IDLE;
        }
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setBackgroundResource(R.drawable.dialog_btn_left);
        titleText.setText(resolveTitle(isReady));
        tipText.setGravity(Gravity.START);
        tipText.setText(resolveContent(isReady));

        String confirmText = updateManager.getConfirmText();
        if (TextUtils.isEmpty(confirmText)) {
            confirmText = activity.getString(R.string.update_btn_confirm);
        }
        confirmButton.setText(confirmText);

        // A forced update relabels cancel, because pressing it ends the app through dismiss.
        String cancelText = activity.getString(R.string.update_btn_cancel);
        if (updateManager.isForceUpdate()) {
            cancelText = activity.getString(R.string.update_btn_force_cancel);
        }
        cancelButton.setText(cancelText);
    }

    private void applyState() {
        // Nothing is drawn until onCreate has fetched the controller and bound the views.
        if (updateManager == null) return;
        if (state == STATE_FAILED) {
            showDownloadFailed();
        } else if (state == STATE_DOWNLOADING) {
            showDownloading();
        } else {
            refreshViews();
        }
    }

    /**
     * The confirm button is hidden, which leaves cancel as the only button and explains its
     * single-button background.
     */
    private void showDownloading() {
        progressLayout.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        titleText.setText(R.string.update_btn_title_downloading);
        confirmButton.setText(R.string.update_btn_confirm);
        cancelButton.setBackgroundResource(R.drawable.dialog_btn_single);
    }

    /**
     * onStartUpdate is reported first in every path. An APK already on hand is installed instead
     * of downloaded again, and with no network only a toast appears.
     */
    private void handleDownloadAction() {
        updateManager.onStartUpdate();
        File apk = updateManager.getDownloadedApk();
        if (apk != null) {
            updateManager.onInstallStart();
            updateManager.installApk(activity, apk);
        } else {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                updateManager.startDownload();
            } else {
                Toast.makeText(activity, R.string.update_btn_network_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onDownloadFailed() {
        state = STATE_FAILED;
        applyState();
    }

    public void showDownloadFailed() {
        tipText.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.update_btn_title_fail);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL);
        tipText.setText(R.string.update_btn_content_fail);
        confirmButton.setText(R.string.update_btn_confirm_fail);
        cancelButton.setBackgroundResource(R.drawable.dialog_btn_left);
        // The bar is reset so that a retry starts from 0%.
        setProgress(0);
    }

    public void setProgress(int percent) {
        // progressBar is null until onCreate binds the views, so early progress callbacks are
        // dropped. A value of 42 sets the bar to 42 and the text to "42%".
        if (progressBar != null) {
            progressBar.setProgress(percent);
            downloadProgressText.setText(percent + "%");
        }
    }

    /**
     * Does nothing when no APK is present. In a forced update the dialog stays open after the
     * installer starts, since dismiss would end the app.
     */
    void installIfDownloaded() {
        if (!updateManager.canUpdate()) {
            Toast.makeText(activity, R.string.update_btn_no_update, Toast.LENGTH_LONG).show();
        } else {
            updateManager.onStartUpdate();
            File apk = updateManager.getDownloadedApk();
            if (apk != null) {
                updateManager.onInstallStart();
                ApkInstallUtils.installApk(activity, apk);
                if (!updateManager.isForceUpdate()) {
                    dismiss();
                }
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showDialog() {
        show();
    }

    @Override
    public boolean isDialogShowing() {
        return isShowing();
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on the first show, so the controller and views exist before
        // applyState runs.
        updateService.showUpdateDialogScene(sceneFlag);
        applyState();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A forced update closes the app when the dialog goes away.
        if (updateManager.isForceUpdate()) {
            exitApp();
        }
    }

    public void postApplyState() {
        // The state is set right away on the calling thread, while the redraw is posted through
        // titleText to the UI thread. titleText must already be bound, so the dialog must have
        // been created first.
        state = STATE_DOWNLOADED;
        titleText.post(() -> UpdateMainDialog.this.applyState());
    }

    public void postDownloadFailed() {
        // Both the state change and the redraw happen on the UI thread; like postApplyState, this
        // needs titleText to be bound.
        titleText.post(() -> UpdateMainDialog.this.onDownloadFailed());
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            updateService.clickCloseButton(sceneFlag);
            // Cancelling mid-download resets the controller's download state and goes idle before dismiss.
            if (state == STATE_DOWNLOADING) {
                updateManager.resetDownloadState();
                state = STATE_IDLE;
            }
            dismiss();
            return;
        }
        if (v == confirmButton) {
            // Without a network, unless the APK is already downloaded, only a toast is shown; the
            // state and scene reporting stay unchanged.
            if (state != STATE_DOWNLOADED && !NetworkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(activity, R.string.update_btn_network_error, Toast.LENGTH_LONG).show();
                return;
            }
            updateService.clickUpdateButton(sceneFlag);
            // Idle and failed both start a download or install. A forced update keeps the dialog
            // open on the progress layout, while a normal one closes it.
            if (state == STATE_IDLE || state == STATE_FAILED) {
                state = STATE_DOWNLOADING;
                handleDownloadAction();
                if (updateManager.isForceUpdate()) {
                    applyState();
                } else {
                    dismiss();
                }
            } else if (state == STATE_DOWNLOADING) {
                if (!updateManager.isForceUpdate()) {
                    dismiss();
                }
            } else if (state == STATE_DOWNLOADED) {
                installIfDownloaded();
            } else {
                state = STATE_DOWNLOADING;
            }
        }
    }

    /**
     * Checks the application's current activity but finishes the activity this dialog was created
     * with. With no live current activity the process is killed at once; otherwise it is killed
     * 300 ms later on a Timer thread.
     */
    private void exitApp() {
        Activity activity = NotesApplication.currentActivity;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            this.activity.finish();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 300);
        }
    }
}
