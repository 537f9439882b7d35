/*
 * Checks a permission for the current process id and uid, rejecting a null name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class PermissionUtils {

    public static int checkPermission(Context context, String permission) {
        if (permission != null) {
            try {
                return context.checkPermission(permission, Process.myPid(), Process.myUid());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // If the check throws, the result falls back by OS version: denied on Android 6.0
                // (M) and later, granted before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return PackageManager.PERMISSION_DENIED;
                }
                return PackageManager.PERMISSION_GRANTED;
            }
        }
        else {
            throw new IllegalArgumentException("permission is null");
        }
    }
}
