package com.ss.android.update;

/**
 * Update progress and result callbacks; foreground marks the user-started flow.
 */
public interface UpdateStatusListener {
    /** Result of an update check: 1 = newer version, -2 = none, -1 = check failed. */
    void onUpdateStatusChanged(int status);

    void onProgressChanged(int total, int current, boolean foreground);

    void onMessage(int err, String message, boolean foreground);

    void onStateChanged(boolean foreground);

    void onResult(boolean updated, boolean foreground);
}
