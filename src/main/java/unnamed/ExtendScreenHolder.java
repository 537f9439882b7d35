/*
 * Keeps one volatile, shared manager reference and lets callers release it by nulling it under the
 * class lock.
 */
package unnamed;

import mitara.view.extendscreen.ExtendScreenManager;

public final class ExtendScreenHolder {
    private static volatile ExtendScreenManager extendScreenManager;

    public static void releaseManager() {
        if (extendScreenManager != null) {
            synchronized(ExtendScreenHolder.class) {
                extendScreenManager = null;
            }
        }
    }
}
