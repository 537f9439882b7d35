/*
 * Accepts an Application only when it is non-null and its ApplicationInfo and package name are
 * both present; any missing piece returns false.
 */
package unnamed;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Whether lifecycle tracking may be set up for an application: it needs a running application
 * with its package info at hand.
 */
public final class ApplicationChecker {
    private ApplicationChecker() {
    }

    public static boolean isSupported(Application application) {
        if (application == null) {
            return false;
        }
        ApplicationInfo info = application.getApplicationInfo();
        return info != null && info.packageName != null;
    }
}
