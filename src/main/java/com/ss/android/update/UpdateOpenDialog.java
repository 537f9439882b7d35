/*
 * Shows a prompt to open or fetch a separate target app and wires its two buttons. On creation it
 * fills the title, description and button text, preferring the controller's values, then
 * UpdateManager2's, then built-in strings, and it hides the progress views. The update button
 * launches the installed target app, installs a package that is already downloaded, or starts a
 * download. For whitelisted users the later button also calls the forced-exit handler, and
 * starting a download keeps the dialog open while a DownloadTask runs. Every dismissal adds one to
 * UpdateManager2's show count.
 */
package com.ss.android.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.news.common.service.manager.ServiceManager2;

import java.io.File;

class UpdateOpenDialog extends UpdateDialogBase implements UpdateDialogActions {
    private IUpdateConfig updateConfig;

    UpdateOpenDialog(Context context, boolean pending) {
        super(context);
        // pending is passed unchanged to the open, confirm and update callbacks.
        this.pending = pending;
    }

    @Override
    public void showDialog() {
        show();
        updateHelper.onDialogOpened(pending);
    }

    @Override
    public boolean isDialogShowing() {
        return isShowing();
    }

    @Override
    void onDownloadStopped() {
        final UpdateController controller = UpdateController.getInstance();
        this.updateHelper = controller;
        if (controller == null) {
            return;
        }
        int title = R.string.label_update_open_title;
        // Labels depend on UpdateManager2 state read once, here. An installed target app gets the
        // open label, otherwise the download label. Whitelisted users get the exit label instead
        // of the later label.
        int btnText = UpdateManager2.getInstance().isTargetAppInstalled() ? R.string.label_update_open : R.string.label_update_open_download;
        int laterText = UpdateManager2
                .getInstance().isInWhitelist() ? R.string.label_update_open_exit : R.string.label_update_open_later;
        int desc = R.string.label_update_open_desc_old;
        final String oldTitle = UpdateManager2.getInstance().getUpdateTitle();
        final String newTitle = updateHelper.getTitle();
        // The title falls back in order: a non-empty controller title, then UpdateManager2's
        // title, then the resource. For example, an empty controller title and a manager title of
        // "New" show "New".
        if (!TextUtils.isEmpty(newTitle)) {
            titleText.setText(newTitle);
        } else {
            if (TextUtils.isEmpty(oldTitle)) {
                titleText.setText(title);
            } else {
                titleText.setText(oldTitle);
            }
        }
        downloadedHint.setVisibility(View.GONE);
        final String oldDesc = UpdateManager2.getInstance().getUpdateDescription();
        final String newDesc = updateHelper.getDescription();
        if (!TextUtils.isEmpty(newDesc)) {
            descriptionText.setText(newDesc);
        } else {
            if (TextUtils.isEmpty(oldDesc)) {
                descriptionText.setText(desc);
            } else {
                descriptionText.setText(oldDesc);
            }
        }
        final String oldButtonText;
        // The fallback text depends on whether the target app is installed: its button text if so,
        // its hint otherwise.
        if (UpdateManager2.getInstance().isTargetAppInstalled()) {
            oldButtonText = UpdateManager2.getInstance().getUpdateButtonText();
        } else {
            oldButtonText = UpdateManager2.getInstance().getUpdateHint();
        }
        final String newButtonText = updateHelper.getButtonText();

        if (!TextUtils.isEmpty(newButtonText)) {
            updateButtonText.setText(newButtonText);
        } else {
            if (TextUtils.isEmpty(oldButtonText)) {
                updateButtonText.setText(btnText);
            } else {
                updateButtonText.setText(oldButtonText);
            }
        }

        laterButton.setText(laterText);
        updateButtonText.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        updatingText.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onConfirm(pending);
                // updateConfig is read at click time, so it is already assigned by then. A null
                // config skips the exit.
                if (UpdateManager2.getInstance().isInWhitelist() && updateConfig != null) {
                    updateConfig.getUpdateConfig().getUpdateForceExit().forceExitApp(UpdateOpenDialog.this.getContext());
                }
                UpdateOpenDialog.this.dismiss();
            }
        });
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onUpdate is reported before any branch runs, so it fires even when a later step
                // throws.
                controller.onUpdate(pending);
                try {
                    if (UpdateManager2.getInstance().isTargetAppInstalled()) {
                        Context context = getContext();
                        PackageManager pm = context.getPackageManager();
                        // If the config or the package name is missing, or no launch intent
                        // exists, the dialog only closes.
                        if (updateConfig != null && updateConfig.getUpdateConfig() != null) {
                            String packageName = updateConfig.getUpdateConfig().getTargetPackage();
                            if (!TextUtils.isEmpty(packageName)) {
                                Intent intent = pm.getLaunchIntentForPackage(packageName);
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                            }
                        }
                        dismiss();
                    } else {
                        controller.onDownloadStart();

                        // A null result means there is no usable package, which leads to a new
                        // download.
                        File downloadedFile = controller.findDownloadedFile(true);
                        if (downloadedFile != null) {
                            // 使用已下载完成的升级包
                            controller.prepareInstall();
                            UpdateHost.installApk(getContext(), downloadedFile);
                            dismiss();
                        } else {
                            controller.startDownload(true);
                            // Whitelisted users keep the dialog up while DownloadTask runs. Other
                            // users return to the app after the download starts.
                            if (UpdateManager2.getInstance().isInWhitelist()) {
                                new DownloadTask().start();
                            } else {
                                dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from these steps is printed, and the dialog closes.
                    e.printStackTrace();
                    dismiss();
                }

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss path, from a button or otherwise, so the count grows once per
        // dismissal.
        UpdateManager2.getInstance().incrementShowCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before updateConfig is fetched. Only the click listeners read
        // updateConfig, and they run later.
        onDownloadStopped();
        updateConfig = ServiceManager2.getService(IUpdateConfig.class);
    }
}
