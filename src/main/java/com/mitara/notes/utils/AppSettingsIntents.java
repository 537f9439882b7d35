/*
 * Builds, but does not start, an intent for this app's details page in system settings; the data
 * URI is package:<this package name>.
 */
package com.mitara.notes.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** The system settings page of this app, where the user can grant refused permissions. */
public class AppSettingsIntents {
    public static Intent create(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
