/*
 * Lists the packages installed for the given user id, passing flags and the user id straight to
 * PackageManager.getInstalledPackagesAsUser.
 */
package mitara.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/** Package queries for another user than the caller's. */
public final class PackageUtils {
    private PackageUtils() {
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags, int userId) {
        return pm.getInstalledPackagesAsUser(flags, userId);
    }
}
