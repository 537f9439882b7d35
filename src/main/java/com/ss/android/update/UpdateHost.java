/*
 * Starts installing a downloaded APK for the update dialogs, first telling UpdateController that
 * an install has begun.
 */
package com.ss.android.update;

import android.content.Context;

import java.io.File;

/**
 * What the update dialogs ask of the host app.
 */
class UpdateHost {
    static void installApk(Context context, File apk) {
        UpdateController.getInstance().markInstallStarted();
        ApkInstallUtils.installApk(context, apk);
    }
}
