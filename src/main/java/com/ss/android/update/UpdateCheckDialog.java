/*
 * Builds a centered update prompt with no title bar. Its body lists the controller's description
 * one line per row, and its two buttons either cancel or go ahead: open a page, install a finished
 * package or start a download. onCreate must find the three views before bindUpdateInfo writes
 * into them. The click handlers share the handledByClick flag with the dismiss listener, so a
 * dismissal caused by a button is not also reported as a cancel. As a progress listener, the
 * dialog shows itself when a progress call arrives.
 */
package com.ss.android.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

class UpdateCheckDialog extends Dialog implements com.ss.android.update.ProgressListener {

    private Context appContext;
    private TextView confirmButton;
    private ImageView cancelButton;
    private LinearLayout contentLayout;
    private UpdateController updateManager;
    /**
     * A button handler sets this just before dismiss(), and the dismiss listener reads and resets
     * it, so each dismissal is judged on its own.
     */
    private boolean handledByClick = false;
    UpdateCheckDialog(Context context) {
        super(context);
        this.appContext = context;
    }

    /**
     * Reads the singleton controller. If it is null, the views keep their layout defaults and no
     * listeners are attached.
     */
    private void bindUpdateInfo() {
        updateManager = UpdateController.getInstance();
        if (updateManager == null) {
            return;
        }
        final boolean direct = updateManager.isOpenDirectly();

        String description = updateManager.getDescription();
        if (!TextUtils.isEmpty(description)) {
            // Each non-empty line becomes its own row, so "A\n\nB" gives two rows and the blank
            // line between them is skipped.
            if (description.contains("\n")) {
                String[] array = description.split("\n");
                for (String item : array) {
                    if (!TextUtils.isEmpty(item)) {
                        UpdateContentLinearLayout contentLinearLayout = new UpdateContentLinearLayout(appContext);
                        contentLinearLayout.setDescription(item);
                        contentLayout.addView(contentLinearLayout);
                    }
                }

            } else {
                UpdateContentLinearLayout contentLinearLayout = new UpdateContentLinearLayout(appContext);
                contentLinearLayout.setDescription(description);
                contentLayout.addView(contentLinearLayout);
            }
        }
        if (!TextUtils.isEmpty(updateManager.getConfirmText())) {
            // The confirm label is replaced only in direct mode, with newlines removed, so
            // "Open\nnow" becomes "Opennow". Otherwise the layout's own text stays.
            if (direct) {
                if (updateManager.getConfirmText().contains("\n")) {
                    String confirmText = updateManager.getConfirmText().replace("\n", "");
                    confirmButton.setText(confirmText);
                } else {
                    confirmButton.setText(updateManager.getConfirmText());
                }
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateManager.onCancel(false);
                handledByClick = true;
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes: direct mode opens the download page, a controller that
                // cannot download just closes, and otherwise a finished package is installed or a
                // new download starts.
                if (direct) {
                    updateManager.openDownloadPage(getContext());
                    dismiss();
                } else if (!updateManager.canDownload()) {
                    dismiss();
                } else {
                    // Set before dismiss() so the dismiss listener skips onCancel on this path.
                    handledByClick = true;
                    updateManager.onDownloadStart();

                    File downloadedFile = updateManager.getDownloadedFile();
                    if (downloadedFile != null) {
                        // 使用已下载完成的升级包
                        updateManager.prepareInstall();
                        updateManager.installApk(appContext, downloadedFile);
                    } else {
                        updateManager.startDownloadNow();
                    }

                    updateManager.onDialogDismissed(false);
                    dismiss();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handledByClick) {// 如果是按钮点击操作，则确保执行的是自己的代码
                    handledByClick = false;
                } else {
                    // A back press, an outside touch or any other dismissal not flagged by a
                    // button is reported as a cancel.
                    updateManager.onCancel(false);
                }
            }
        });
    }

    @Override
    public void onProgress(int progress) {
        // Any progress value shows the dialog and passes false to setDialogShown.
        show();
        updateManager.setDialogShown(false);
    }

    @Override
    public boolean isFinished() {
        // True exactly while the dialog is on screen.
        return isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_check_dialog_layout);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.transparent);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        confirmButton = (TextView) findViewById(R.id.update_check_ok_btn);
        cancelButton = (ImageView) findViewById(R.id.update_check_cancel_btn);
        contentLayout = (LinearLayout) findViewById(R.id.update_content_root);
        // Runs last because bindUpdateInfo writes into the three views found above.
        bindUpdateInfo();
    }
}
