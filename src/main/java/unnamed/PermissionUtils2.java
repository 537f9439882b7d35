/*
 * Reports whether the app holds the READ_PHONE_STATE permission.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils2 {
    public static boolean hasReadPhoneState(Context ctx) {
        return checkPermission(ctx, Manifest.permission.READ_PHONE_STATE);
    }

    private static boolean checkPermission(Context ctx, String permission) {
        // Runtime permissions start at Android M; earlier versions are treated as granted without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            int ret = ctx.checkSelfPermission(permission);
            return ret == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ignored) {
        }
        // A check that throws counts as not granted.
        return false;
    }
}
