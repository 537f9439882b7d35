/*
 * Default UpdateService that forwards every call to the UpdateController singleton, captured once
 * when the object is made. It keeps no state of its own, so several instances all act on the same
 * controller.
 */
package com.ss.android.update;

import android.content.Context;

import java.io.File;

/**
 * UpdateService over the UpdateController singleton.
 */
public class UpdateServiceImpl implements UpdateService {
    /**
     * Taken at construction, and every method below relies on this single instance.
     */
    private final UpdateController controller = UpdateController.getInstance();

    @Override
    public void checkUpdate(int source, UpdateStatusListener listener, boolean force) {
        controller.checkUpdate(source, listener, force);
    }

    @Override
    public int getVersionCode() {
        return controller.getLatestVersionCode();
    }

    @Override
    public boolean isUpdating() {
        return controller.isUpdating();
    }

    @Override
    public boolean isRealCurrentVersionOut() {
        return controller.isRealCurrentVersionOut();
    }

    @Override
    public void setCustomUpdateDialog(UpdateDialogActions dialog, UpdateDialogHost alphaDialog) {
        controller.setCustomDialogs(dialog, alphaDialog);
    }

    @Override
    public void showUpdateDialog(int source, Context context, boolean force, String checkSource, String checkVersionName) {
        // source, checkSource and checkVersionName are dropped here, and only context and force
        // reach the controller.
        controller.showUpdateDialog(context, force);
    }

    @Override
    public void getProgress(DownloadProgress progress) {
        controller.getProgress(progress);
    }

    @Override
    public File getUpdateReadyApk() {
        return controller.getDownloadedApk();
    }

    @Override
    public void startDownload() {
        controller.startDownload();
    }

    @Override
    public void cancelDownload() {
        controller.cancelDownload();
    }

    @Override
    public void cancelNotifyAvai() {
        // The two cancelNotify methods differ only in the notification constant they pass.
        controller.cancelNotification(UpdateController.NOTIFY_AVAILABLE);
    }

    @Override
    public void cancelNotifyReady() {
        controller.cancelNotification(UpdateController.NOTIFY_READY);
    }

    @Override
    public String getLastVersion() {
        // getLastVersion returns the controller's latest version name, not a version code.
        return controller.getLatestVersionName();
    }

    @Override
    public String getVerboseAppName() {
        return controller.getAppName();
    }

    @Override
    public String getWhatsNew() {
        // The release text comes back unformatted. UpdateManager.getWhatsNew can trim it and drop
        // its blank lines.
        return controller.getDescription();
    }
}
