/*
 * Keeps the screen bright for five seconds after each keypad press through one wake lock, which is
 * released on demand.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while the app lock keypad is in use, as the keyguard's view mediator pokes its
 * wake lock: every key press holds the screen on for a few seconds more; release() lets go when the
 * lock view pauses.
 */
public class AppLockMediator {
    private static final long KEY_PRESS_AWAKE_MS = 5000;
    private final PowerManager.WakeLock mWakeLock;

    public AppLockMediator(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "AppLockMediator");
        // Not reference counted, so each acquire restarts the timeout rather than stacking and one
        // release frees it: presses at 0 s and 3 s keep the screen on until about 8 s.
        mWakeLock.setReferenceCounted(false);
    }

    public void onKeyPressed() {
        mWakeLock.acquire(KEY_PRESS_AWAKE_MS);
    }

    public void release() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
