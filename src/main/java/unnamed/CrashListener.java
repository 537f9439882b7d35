/*
 * Callback for uncaught exceptions, registered with CrashHandler.
 */
package unnamed;

public interface CrashListener {
    void onUncaughtException(Thread thread, Throwable throwable);
}
