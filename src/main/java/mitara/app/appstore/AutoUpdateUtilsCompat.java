/*
 * Holds the callback interface through which an app-store update check reports progress to its
 * caller.
 */
package mitara.app.appstore;

/** App-store auto-update helpers; callers get told how an update check went. */
public class AutoUpdateUtilsCompat {

    /** Told when the update check lets the caller go on, and when it has finished. */
    public interface UpdateStatus {
        void checkContinue();

        void checkComplete();
    }
}
