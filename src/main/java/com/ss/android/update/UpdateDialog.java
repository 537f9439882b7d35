/*
 * Builds the update prompt in one of two modes chosen in startAnimation. The open mode is used
 * when UpdateManager2 reports the target app installed; the download-and-install mode is driven by
 * UpdateController. onCreate runs the parent setup and then startAnimation, which fills the title,
 * content rows, version label and button label and attaches the click handlers. Those handlers
 * report each choice to the controller and then install a downloaded APK, start a download, launch
 * the target app or close. start3 and showDialog both show the dialog and notify the controller;
 * start3 also records the show time, and every dismiss increments the show count.
 */
package com.ss.android.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.ToastUtils;
import com.bytedance.common.utility.ViewUtils;
import com.bytedance.news.common.service.manager.ServiceManager2;

import java.io.File;

/**
 * Update dialog that either opens an installed target app or installs or downloads the package.
 *
 * Update prompt that fills its views from the shared UpdateController when created and, through
 * DownloadController, lets the caller show it and ask whether it is still on screen.
 */
class UpdateDialog extends UpdateProgressDialog implements UpdateDialogActions, DownloadController {

    /**
     * Private preferences file, written only by start3 to hold the last show timestamp.
     */
    private SharedPreferences prefs;

    /**
     * Flips the checkbox view's selected state; handleCheckbox reads that state later to report
     * the user's choice.
     */
    private final View.OnClickListener toggleSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    };

    /**
     * installInBackground becomes autoDismiss, which both gates forceUpdate and is passed to the
     * controller's shown, cancel and confirm callbacks.
     */
    UpdateDialog(final Context context, boolean installInBackground) {
        super(context, installInBackground);
        this.autoDismiss = installInBackground;
        initPreferences(context);
    }

    private void initPreferences(Context context) {
        prefs = context.getSharedPreferences("upgrade_dialog.prefs", Context.MODE_PRIVATE);
    }

    /**
     * Reports the bindAppView checkbox to the controller. Callers use it only when the update is
     * neither forced nor installable, the same case in which the checkbox was set up.
     */
    private void handleCheckbox(UpdateController controller) {
        if (controller == null)
            return;
        if (bindAppView.isSelected()) {
            controller.onHintChecked();
        } else {
            controller.onHintUnchecked();
        }
    }

    /**
     * Fills the download-and-install mode and wires its buttons. The parent's startAnimation runs
     * first; the controller is then fetched and cached in the field the click handlers read.
     */
    @Override
    void startAnimation() {
        // With the target app installed the dialog offers to open it instead.
        if (UpdateManager2.getInstance().isTargetAppInstalled()) {
            startOpenAnimation();
            return;
        }
        super.startAnimation();

        final UpdateController controller = UpdateController.getInstance();
        this.controller = controller;
        // With no controller, nothing is filled and no listener is attached.
        if (controller == null)
            return;

        // Forced only when the controller says so and the dialog was built with
        // installInBackground; for example, a forced update with autoDismiss false is treated as
        // optional, so cancel does not exit the app.
        boolean forceUpdate = controller.isForceUpdate() && autoDismiss;
        boolean canInstall = controller.getDownloadedApk() != null;
        boolean hasNewVersion = controller.hasNewVersion();

        // Install content is shown when a downloaded APK exists; otherwise the update content is
        // shown.
        String content = controller.getInstallContent();
        if (!canInstall) {
            content = controller.getUpdateContent();
        }
        final String installText = controller.getConfirmText();

        // Each non-empty line of the content becomes its own row
        if (!TextUtils.isEmpty(content)) {
            if (content.contains("\n")) {
                String[] arr = content.split("\n");
                for (String txt : arr) {
                    if (!TextUtils.isEmpty(txt)) {
                        UpdateContentLinearLayout l = new UpdateContentLinearLayout(appContext);
                        l.setContentText(txt);
                        contentRoot.addView(l);
                    }
                }
            } else {
                UpdateContentLinearLayout l = new UpdateContentLinearLayout(appContext);
                l.setContentText(content);
                contentRoot.addView(l);
            }
        }

        // Custom button text is used only when a new version exists, with line breaks removed, so
        // "Update\nnow" becomes "Updatenow". Otherwise a forced update gets the install label when
        // an APK exists and the download label when it does not, and a non-forced update keeps the
        // layout's label.
        String buttonText = controller.getCustomButtonText();
        if (!TextUtils.isEmpty(buttonText) && hasNewVersion) {
            if (buttonText.contains("\n")) {
                String tmp = buttonText.replace("\n", "");
                installBtn.setText(tmp);
            } else {
                installBtn.setText(buttonText);
            }
        } else if (forceUpdate) {
            installBtn.setText(canInstall ? R.string.update_install : R.string.update_download);
        }

        // Set last, so a non-empty confirm text overrides both the custom text and the forced
        // label.
        if (!TextUtils.isEmpty(installText)) {
            installBtn.setText(installText);
        }

        String appVersionText = controller.getVersionText();
        if (!TextUtils.isEmpty(appVersionText)) {
            versionText.setText(appVersionText);
            ToastUtils.setViewVisibility(versionText, View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the layout.
            ToastUtils.setViewVisibility(versionText, View.INVISIBLE);
        }

        String titleText = controller.getTitle();
        if (!TextUtils.isEmpty(titleText)) {
            this.titleText.setText(titleText);
        } else {
            // The fallback title reads controller.isForceUpdate() directly, so autoDismiss does
            // not affect which title is chosen.
            if (controller.isForceUpdate()) {
                this.titleText.setText(R.string.update_title_force);
            } else {
                this.titleText.setText(R.string.update_title_normal);
            }
        }

        // The checkbox is configured only for an optional update with nothing downloaded yet;
        // refreshHintState runs before the checked and visible states are read.
        if (!forceUpdate && !canInstall) {
            controller.refreshHintState();
            if (controller.isHintChecked()) {
                bindAppView.setSelected(true);
            } else {
                bindAppView.setSelected(false);
            }
            if (controller.isHintVisible()) {
                hintText.setText(controller.getHintText());
                ToastUtils.setViewVisibility(bindAppView, View.VISIBLE);
            } else {
                ToastUtils.setViewVisibility(bindAppView, View.GONE);
            }
            bindAppView.setOnClickListener(toggleSelectedListener);
        }

        // The background-download option is hidden and deselected whenever the checkbox is visible
        // or the feature is off, so the two are not shown together. When shown, it starts selected
        // unless the user declined before.
        if (bgAutoDownloadView != null) {
            if (bindAppView.getVisibility() == View.VISIBLE || !UpdateManager2.getInstance().isBackgroundDownloadEnabled()) {
                bgAutoDownloadView.setVisibility(View.GONE);
                bgAutoDownloadView.setSelected(false);
            } else {
                bgAutoDownloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setSelected(!v.isSelected());
                    }
                });
                bgAutoDownloadView.setVisibility(View.VISIBLE);
                if (UpdateManager2.getInstance().isBackgroundDownloadDeclined()) {
                    bgAutoDownloadView.setSelected(false);
                } else {
                    bgAutoDownloadView.setSelected(true);
                }
                String text = UpdateManager2.getInstance().getBackgroundDownloadHint();
                if (bgAutoDownloadText != null && !TextUtils.isEmpty(text)) {
                    bgAutoDownloadText.setText(text);
                }
            }
        }

        // In forced mode, cancel exits the app through the config callback; otherwise it tracks
        // the cancel. Either way the controller is told and the exit animation still runs
        // afterwards.
        this.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forceUpdate) {
                    IUpdateConfig config = ServiceManager2.getService(IUpdateConfig.class);
                    if (config != null) {
                        config.getUpdateConfig().getAppCallback().forceExitApp(getContext());
                    }
                } else {
                    UpdateTracker.getInstance().trackCancel();
                }
                if (!forceUpdate && !canInstall) {
                    handleCheckbox(controller);
                }

                // Event 8 is logged with the stored permission status only if the background
                // option was on screen.
                if (bgAutoDownloadView != null && bgAutoDownloadView.getVisibility() == View.VISIBLE) {
                    EventLogger.logEvent(8, null, EventLogger.Builder.create().put("permission_status", String.valueOf(UpdateManager2.getInstance().getPermissionStatus()))
                            .build());
                }

                controller.onCancelClicked(autoDismiss);
                playExitAnimation();
            }
        });

        this.installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a new version available, the custom update flow replaces the whole download
                // path.
                if (hasNewVersion) {
                    UpdateDialog.this.controller.openCustomUpdate(getContext());
                    playExitAnimation();
                } else {
                    // Stores the option's choice and logs event 7 with 1 for selected and 2 for
                    // not selected.
                    if (bgAutoDownloadView != null && bgAutoDownloadView.getVisibility() == View.VISIBLE) {
                        UpdateManager2.getInstance().setBackgroundDownloadPermitted(bgAutoDownloadView.isSelected());
                        EventLogger.logEvent(7, null, EventLogger.Builder.create()
                                .put("permission_status", String.valueOf(bgAutoDownloadView.isSelected() ? 1 : 2))
                                .build());
                    }
                    // If the controller refuses to start, the dialog just closes.
                    if (!UpdateDialog.this.controller.canStartUpdate()) {
                        playExitAnimation();
                    } else {
                        autoDownloadHidden = true;
                        UpdateDialog.this.controller.onStartUpdate();
                        File file = UpdateDialog.this.controller.getDownloadedApk();
                        // An already downloaded APK is installed directly; otherwise a download is
                        // started.
                        if (file != null) {
                            UpdateDialog.this.controller.onInstallStart();
                            UpdateDialog.this.controller.installApk(appContext, file);
                        } else {
                            UpdateDialog.this.controller.startDownload();

                            // In forced mode the dialog is not closed here; it stays on screen
                            // running a download task with progress starting at 0 of 100.
                            if (forceUpdate) {
                                new DownloadTask().start();
                                updateProgress(0, 100);
                            }
                        }

                        controller.onConfirmClicked(autoDismiss);
                        if (!forceUpdate && !canInstall) {
                            handleCheckbox(controller);
                        }

                        // An optional update shows a downloading-in-background toast and closes,
                        // leaving the download to continue.
                        if (!forceUpdate) {
                            ToastUtils.showToast(appContext, R.string.update_downloading_bg);
                            UpdateTracker.getInstance().trackBackgroundDownload();
                            playExitAnimation();
                        }
                    }
                }
            }
        });
    }

    /**
     * show() runs onCreate on first display, which sets the controller field before the call at
     * the end. The timestamp write uses apply, so it is saved asynchronously.
     */
    @Override
    public void start3() {
        show();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_show_timestamp", System.currentTimeMillis());
            editor.apply();
        }
        controller.onDialogShown(autoDismiss);
    }

    @Override
    public boolean isRunning() {
        return isShowing();
    }

    /**
     * The parent's onCreate must run first so the views exist before startAnimation fills them.
     * updateConfig is fetched afterwards, which is enough because it is only read inside the click
     * handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAnimation();
        updateConfig = ServiceManager2.getService(IUpdateConfig.class);
    }

    /**
     * May stay null if the service is missing; the handlers that use it check for null first.
     */
    private IUpdateConfig updateConfig;


    /**
     * Same as start3 except that no show timestamp is recorded.
     */
    @Override
    public void showDialog() {
        show();
        controller.onDialogShown(autoDismiss);
    }

    @Override
    public boolean isDialogShowing() {
        return isShowing();
    }


    /**
     * Fills the open mode. The title comes from the controller, then from UpdateManager2's title,
     * then from the bundled string. The description follows the same order, split into one row per
     * non-empty line.
     */
    void startOpenAnimation() {
        super.startAnimation();
        controller = UpdateController.getInstance();
        if (controller == null) {
            return;
        }
        int title = R.string.label_update_open_title;
        String titleOld = UpdateManager2.getInstance().getUpdateTitle();
        String descriptionNew = controller.getTitle();
        if (!TextUtils.isEmpty(descriptionNew)) {
            titleText.setText(descriptionNew);
        } else if (TextUtils.isEmpty(titleOld)) {
            titleText.setText(title);
        } else {
            titleText.setText(titleOld);
        }


        String descriptionOld = UpdateManager2.getInstance().getUpdateDescription();
        String descriptionFrom = controller.getDescription();
        int button = R.string.update_download;
        // The open label applies when the target app is installed, the download label otherwise;
        // either is used only as the final fallback for the button text.
        if (UpdateManager2.getInstance().isTargetAppInstalled()) {
            button = R.string.update_title_open_alpha;
        }

        String descriptionAlt = appContext.getResources().getString(R.string.label_update_open_desc);
        String[] tips = null;
        if (!TextUtils.isEmpty(descriptionFrom)) {
            tips = descriptionFrom.split("\n");
        } else if (TextUtils.isEmpty(descriptionOld)) {
            tips = descriptionAlt.split("\n");
        } else {
            tips = descriptionOld.split("\n");
        }
        for (String tip : tips) {
            if (!TextUtils.isEmpty(tip)) {
                UpdateContentLinearLayout contentRoot = new UpdateContentLinearLayout(appContext);
                contentRoot.setDescription(tip);
                contentLayout.addView(contentRoot);
            }
        }

        String goButton1 = "";
        if (UpdateManager2.getInstance().isTargetAppInstalled()) {
            goButton1 = UpdateManager2.getInstance().getUpdateButtonText();
        } else {
            goButton1 = UpdateManager2.getInstance().getUpdateHint();
        }

        // The button label comes from the controller's install text, then from UpdateManager2's
        // button text (if installed) or its hint (if not), then from the fallback resource. For
        // example, with an empty controller text, the app installed and a button text of "Open",
        // the label is "Open".
        String goButton2 = controller.getInstallButtonText();
        if (!TextUtils.isEmpty(goButton2)) {
            installBtn.setText(goButton2);
        } else if (TextUtils.isEmpty(goButton1)) {
            installBtn.setText(button);
        } else {
            installBtn.setText(goButton1);
        }
        String version = controller.getVersionText();
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(version);
            ViewUtils.setVisibilityIfChanged(versionText, View.VISIBLE);
        } else {
            ViewUtils.setVisibilityIfChanged(versionText, View.INVISIBLE);
        }

        // Cancel notifies the controller and, for whitelisted users with a config present, asks
        // the exit handler to close the app before the exit animation.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCancelClicked(autoDismiss);
                if (UpdateManager2.getInstance().isInWhitelist() && updateConfig != null) {
                    updateConfig.getUpdateConfig().getExitHandler().forceExitApp(getContext());
                }
                playExitAnimation();
            }
        });

        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onInstallClicked(autoDismiss);


                try {
                    // If the target app is installed, its configured package is launched; with no
                    // package name or no launch intent, the dialog just closes.
                    if (UpdateManager2.getInstance().isTargetAppInstalled()) {
                        Context appContext = getContext();
                        PackageManager packageManager = appContext.getPackageManager();
                        Intent launchIntent = null;
                        if (updateConfig != null && updateConfig.getUpdateConfig() != null) {
                            String pkg = updateConfig.getUpdateConfig().getPackageName();
                            if (!TextUtils.isEmpty(pkg)) {
                                launchIntent = packageManager.getLaunchIntentForPackage(pkg);
                                if (launchIntent != null) {
                                    appContext.startActivity(launchIntent);
                                }
                            }

                        }
                        playExitAnimation();
                    } else {
                        // Otherwise any downloaded file is installed; without one, a download is
                        // requested, and whitelisted users keep the dialog open with a progress
                        // thread starting at 0 of 100.
                        controller.resetDownloadState();
                        File destinationFile = controller.getDownloadedFile(true);
                        if (destinationFile != null) {
                            controller.markInstallStarted();
                            ApkInstallUtils.install(getContext(), destinationFile);
                            playExitAnimation();
                        } else {
                            controller.onDownloadRequested(true);
                            if (UpdateManager2.getInstance().isInWhitelist()) {
                                new DownloadThread().start();
                                updateProgress(0, 100);
                            } else {
                                playExitAnimation();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    playExitAnimation();
                }
            }
        });
    }

    /**
     * Every dismissal, including the one at the end of each exit path, increments the show count
     * once.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        UpdateManager2.getInstance().incrementShowCount();
    }
}
