package com.draberen.updater;

/**
 * Callback for update flow in default update flow
 */
public interface UpdateCheckCallback {

    /**
     * Called when update flow completed.
     */
    void checkComplete();

    /**
     * Called when the update check goes on.
     */
    void checkContinue();
}
