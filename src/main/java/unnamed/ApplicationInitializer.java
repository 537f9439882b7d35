/*
 * Stores the Application and, on the first init call only, registers the shared activity lifecycle
 * observer when ApplicationChecker accepts the application.
 */
package unnamed;

import android.app.Application;

public class ApplicationInitializer {
    private static Application application;
    private static boolean initialized;

    public static void init(Application application) {
        ApplicationInitializer.application = application;
        // Later calls replace the stored Application but never register again, even if the first
        // call was not supported.
        if (!ApplicationInitializer.initialized) {
            ApplicationInitializer.initialized = true;
            if (ApplicationChecker.isSupported(application)) {
                ApplicationInitializer.application.registerActivityLifecycleCallbacks(ActivityLifecycleObserver.getInstance());
            }
        }
    }
}
