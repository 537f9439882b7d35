/*
 * Static lock that serializes chooser launches across threads, and begin() blocks until the lock
 * is free.
 */
package mitara.app;

import java.util.concurrent.locks.ReentrantLock;

/** Lets one chooser launch run at a time: begin() waits for any other launch to end(). */
public final class ActivityLaunchGuard {
    private static final ReentrantLock LOCK = new ReentrantLock();

    private ActivityLaunchGuard() {
    }

    public static void begin() {
        LOCK.lock();
    }

    public static void end() {
        // On a thread that holds no lock, end() does nothing instead of throwing
        // IllegalMonitorStateException.
        if (LOCK.isHeldByCurrentThread()) {
            LOCK.unlock();
        }
    }
}
