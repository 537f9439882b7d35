/*
 * Builds an ACTION_VIEW intent with the APK MIME type for a FileProvider content URI and starts
 * it; installApk guards against a missing file and turns a failed start into false plus an error
 * event of type 10.
 */
package com.ss.android.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system package installer.
 */
public class ApkInstallUtils {
    static final String APK_MIME = "application/vnd.android.package-archive";

    /** The install intent for the file, shared through the configured FileProvider authority. */
    public static Intent createInstallIntent(Context context, File apk) {
        // The authority comes from UpdateController, which falls back to the package name plus
        // ".provider"; if no declared provider matches, getUriForFile throws
        // IllegalArgumentException, which installApk's catch also covers.
        Uri uri = FileProvider.getUriForFile(context, UpdateController.getInstance().getFormalAuthority(context), apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // NEW_TASK lets a non-activity context start it; the read grant lets the installer open
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Starts the installer; false when the file is missing or no installer takes it. */
    public static boolean installApk(Context context, File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        try {
            context.startActivity(createInstallIntent(context, apk));
            return true;
        } catch (RuntimeException e) {
            EventLogger.logError(10, e.getMessage());
            return false;
        }
    }

    public static boolean install(Context context, File apk) {
        return installApk(context, apk);
    }
}
