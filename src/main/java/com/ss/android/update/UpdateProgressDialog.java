/*
 * Base of the update dialogs that show a download's progress and install the APK when it ends.
 * Subclasses call startAnimation() after their layout is set, to bind the shared views, and then
 * fill them. updateProgress() posts the byte counts to the dialog's handler. onDownloadStopped()
 * installs the downloaded APK if one exists and then closes the dialog.
 */
package com.ss.android.update;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

/**
 * Update dialog with install/cancel buttons, release-note rows and the download progress of a forced
 * update; when the download ends it installs the APK.
 */
abstract class UpdateProgressDialog extends UpdateDialogBase {
    protected final Context appContext;
    protected boolean autoDismiss;
    protected boolean autoDownloadHidden;
    protected UpdateController controller;
    protected ViewGroup contentLayout;
    protected ViewGroup contentRoot;
    protected TextView installBtn;
    protected View cancelBtn;
    protected TextView versionText;
    protected View bgAutoDownloadView;
    protected TextView bgAutoDownloadText;

    UpdateProgressDialog(Context context) {
        this(context, false);
    }

    UpdateProgressDialog(Context context, boolean autoDismiss) {
        super(context);
        // The given context is kept as is and is later handed to the APK install.
        this.appContext = context;
        this.autoDismiss = autoDismiss;
    }

    /** Binds this dialog's own views; subclasses fill them after calling it. */
    void startAnimation() {
        // updateHelper belongs to the base class and must be set here before onDownloadStopped()
        // uses it.
        updateHelper = UpdateController.getInstance();
        contentRoot = (ViewGroup) findViewById(R.id.update_content_root);
        // contentLayout and contentRoot refer to the same view group.
        contentLayout = contentRoot;
        installBtn = (TextView) findViewById(R.id.install_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        versionText = (TextView) findViewById(R.id.update_version_txt);
        bgAutoDownloadView = findViewById(R.id.bg_auto_download_view);
        bgAutoDownloadText = (TextView) findViewById(R.id.bg_auto_download_text);
    }

    void playExitAnimation() {
        // Dismisses only a dialog still on screen, so a second call, or a call after the user
        // closed the dialog, does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    /** Shows the progress of the download (received of total bytes). */
    void updateProgress(int received, int total) {
        // The counts travel as arg1 and arg2 of a message with what 1, which the dialog's handler
        // receives.
        handler.obtainMessage(1, received, total).sendToTarget();
    }

    @Override
    void onDownloadStopped() {
        File apk = updateHelper.getDownloadedApk();
        // A null APK skips the install, but the dialog still closes.
        if (apk != null) {
            updateHelper.installApk(appContext, apk);
        }
        playExitAnimation();
    }

    class DownloadThread extends ProgressThread {
    }
}
