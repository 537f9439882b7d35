/*
 * Answers whether an app's device ids were already moved over by reading the "migrated" flag from
 * that config's install preferences; it reads false until something sets the flag.
 */
package com.bytedance.bdinstall.migrate;

import android.content.Context;

import com.bytedance.bdinstall.InstallConfig;

import unnamed.PreferencesHelper;

/**
 * The move of an app's device ids from the older device-register SDK into the install SDK; once
 * done it is marked in the app's install preferences.
 */
public final class Migration {
    private Migration() {
    }

    public static boolean isMigrated(Context context, InstallConfig config) {
        return PreferencesHelper.getPreferences(context, config).getBoolean("migrated", false);
    }
}
