package com.ss.android.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.ViewUtils;
import com.bytedance.news.common.service.manager.ServiceManager2;

import java.io.File;

/**
 * Update dialog that either opens an installed target app or installs or downloads the package.
 */
class UpdateDialog extends UpdateProgressDialog implements UpdateDialogActions {
    private IUpdateConfig updateConfig;

    UpdateDialog(Context context, boolean dismissOnFinish) {
        super(context);
        this.autoDismiss = dismissOnFinish;
    }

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
     * Text priority: controller values first, then UpdateManager2 values, then bundled strings.
     */
    @Override
    void startAnimation() {
        super.startAnimation();
        controller = UpdateController.getInstance();
        if (controller == null) {
            return;
        }
        int title = R.string.label_update_open_title;
        String titleOld = UpdateManager2.getInstance().getUpdateDescription();
        String descriptionNew = controller.getTitle();
        if (!TextUtils.isEmpty(descriptionNew)) {
            titleText.setText(descriptionNew);
        } else if (TextUtils.isEmpty(titleOld)) {
            titleText.setText(title);
        } else {
            titleText.setText(titleOld);
        }


        String descriptionOld = UpdateManager2.getInstance().getUpdateTitle();
        String descriptionFrom = controller.getDescription();
        int button = R.string.update_download;
        // The default button text depends on whether the target app is installed.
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

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCancelClicked(autoDismiss);
                // For whitelisted users, cancelling also exits the app through the configured
                // handler.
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
                    // When the target app is installed, it is launched only if the config gives a
                    // package name with a launch intent; the dialog closes either way.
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
                        // The state is reset before the file lookup, so the install decision uses
                        // fresh state.
                        controller.resetDownloadState();
                        File destinationFile = controller.getDownloadedFile(true);
                        if (destinationFile != null) {
                            controller.markInstallStarted();
                            ApkInstallUtils.install(getContext(), destinationFile);
                            playExitAnimation();
                        } else {
                            controller.onDownloadRequested(true);
                            // Whitelisted users stay on the dialog and watch the download from 0
                            // of 100; others see it close.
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

    @Override
    public void dismiss() {
        // Each dismissal, from any path, counts as one showing.
        super.dismiss();
        UpdateManager2.getInstance().incrementShowCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAnimation();
        // updateConfig is assigned after startAnimation, but it is read only when a button is
        // clicked.
        updateConfig = ServiceManager2.getService(IUpdateConfig.class);
    }
}
