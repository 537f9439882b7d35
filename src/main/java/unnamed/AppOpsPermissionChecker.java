/*
 * Checks the app-op behind a runtime permission for this app's uid and package; a permission with
 * no op, or no AppOpsManager, counts as allowed, and only MODE_ALLOWED passes, so ignored, errored
 * or default modes fail.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * The app-ops side of a permission (what MIUI and similar ROMs switch off behind the runtime
 * permission): allowed unless the permission's op is set to something other than "allowed".
 */
final class AppOpsPermissionChecker {
    private AppOpsPermissionChecker() {
    }

    static boolean check(Context context, String permission) {
        String op = AppOpsManager.permissionToOp(permission);
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (op == null || ops == null) {
            return true;
        }
        return ops.unsafeCheckOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
