/*
 * Checks and requests the permission set listed in PermissionUtils.permissionList, asking through
 * a PermissionCheckActivity that reports to its callback; a null context counts as not granted.
 */
package com.mitara.notes.sync;

import android.content.Context;

import com.mitara.notes.PermissionCheckActivity;
import com.mitara.notes.utils.PermissionUtils;

public class SyncPermissionHelper {
    public void requestPermission(PermissionCheckActivity context, PermissionCheckActivity.PermissionResultCallback callback) {
        context.checkRequestPermission(PermissionUtils.permissionList, false, callback);
    }

    public boolean hasPermission(Context mObjContext) {
        if (null == mObjContext) {
            return false;
        }
        return PermissionUtils.hasAllPermissions(mObjContext.getApplicationContext(), PermissionUtils.permissionList);
    }
}
