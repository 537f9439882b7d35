/*
 * Singleton that logs a dialog cancel as event 3 and a background download choice as event 4
 * through EventLogger.
 */
package com.ss.android.update;

/**
 * Counts the user's answers to the update dialog as update SDK events.
 */
class UpdateTracker {
    private static final UpdateTracker INSTANCE = new UpdateTracker();

    static UpdateTracker getInstance() {
        return INSTANCE;
    }

    void trackCancel() {
        EventLogger.logEvent(3);
    }

    void trackBackgroundDownload() {
        EventLogger.logEvent(4);
    }
}
