/*
 * Tells apart three denial states of a runtime permission by pairing a stored per-permission
 * requested flag with shouldShowRequestPermissionRationale. markPermissionsRequested must be
 * called after a request is made, or checkPermission cannot detect a denial the user asked not to
 * be reminded of. Both methods share one SharedPreferences file named after the package plus
 * .permission.
 */
package com.mitara.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.ActivityCompat;

public class PermissionManager {

    public enum PermissionResult {
        USER_DENIED,
        USER_DENIED_NOT_REMIND,
        DEFAULT_DENIED
    }

    /**
     * Opened lazily by whichever method runs first and then reused; the instance is a process-wide
     * singleton.
     */
    private SharedPreferences sharedPreferences;

    public static PermissionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PermissionManager INSTANCE = new PermissionManager();
    }

    /**
     * Does not check whether the permission is granted. If it was never requested, a rationale
     * means USER_DENIED and none means DEFAULT_DENIED; if it was requested, a rationale means
     * USER_DENIED and none means USER_DENIED_NOT_REMIND.
     */
    public PermissionResult checkPermission(Activity activity, String permission) {
        PermissionResult permissionResult;
        boolean requested = isPermissionRequested(activity.getApplicationContext(), permission);
        if (!requested) {
            permissionResult = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ? PermissionResult.USER_DENIED : PermissionResult.DEFAULT_DENIED;
        } else {
            permissionResult = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ? PermissionResult.USER_DENIED : PermissionResult.USER_DENIED_NOT_REMIND;
        }
        return permissionResult;
    }

    public void markPermissionsRequested(Activity activity, String[] permissions) {
        Context context = activity.getApplicationContext();
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".permission", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
    }

    public boolean isPermissionRequested(Context context, String permission) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".permission", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean(permission, false);
    }

}
