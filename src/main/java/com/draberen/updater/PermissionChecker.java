/*
 * Reports whether every listed runtime permission is currently granted; the updater uses it to
 * gate its storage download path.
 */
package com.draberen.updater;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    public static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    /**
     * A null or empty list returns false rather than true, and one denied permission is enough to
     * fail.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (null == perms || perms.length == 0) {
            return false;
        }

        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
