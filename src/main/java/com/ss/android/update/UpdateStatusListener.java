package com.ss.android.update;

/**
 * Update progress and result callbacks; foreground marks the user-started flow.
 */
public interface UpdateStatusListener {
    void onProgressChanged(int total, int current, boolean foreground);

    void onMessage(int err, String message, boolean foreground);

    void onStateChanged(boolean foreground);

    void onResult(boolean updated, boolean foreground);
}
