/*
 * Contract the host app uses to drive the update flow: starting a check, installing custom
 * dialogs, showing the dialog, controlling the download and reading the latest version's details.
 * The three default methods report dialog events straight to the UpdateController singleton, so an
 * implementation gets them without overriding anything.
 */
package com.ss.android.update;

import android.content.Context;

import com.bytedance.news.common.service.manager.IService;

import java.io.File;

/**
 * The update SDK's service: check, dialogs, download and the ready APK (implemented by UpdateServiceImpl
 * over UpdateController).
 */
public interface UpdateService extends IService {
    void checkUpdate(int source, UpdateStatusListener listener, boolean force);

    int getVersionCode();

    boolean isUpdating();

    boolean isRealCurrentVersionOut();

    void setCustomUpdateDialog(UpdateDialogActions dialog, UpdateDialogHost alphaDialog);

    /**
     * UpdateServiceImpl ignores source, checkSource and checkVersionName and passes on only
     * context and force.
     */
    void showUpdateDialog(int source, Context context, boolean force, String checkSource, String checkVersionName);

    void getProgress(DownloadProgress progress);

    File getUpdateReadyApk();

    void startDownload();

    void cancelDownload();

    void cancelNotifyAvai();

    void cancelNotifyReady();

    String getLastVersion();

    String getVerboseAppName();

    String getWhatsNew();

    /** Reports that the app's own update dialog was shown (scene: the dialog is forced). */
    default void showUpdateDialogScene(boolean forced) {
        UpdateController.getInstance().onDialogShown(forced);
    }

    /** Reports a tap on the update dialog's close button. */
    default void clickCloseButton(boolean forced) {
        UpdateController.getInstance().onCancelClicked(forced);
    }

    /** Reports a tap on the update dialog's update button. */
    default void clickUpdateButton(boolean forced) {
        UpdateController.getInstance().onConfirmClicked(forced);
    }
}
