/*
 * Process-wide flag held in one static instance; it is volatile, so a write on one thread is
 * visible on others.
 */
package com.bytedance.bdinstall;

/**
 * Whether a device register request is in flight right now.
 */
final class RequestSyncState {
    private static final RequestSyncState INSTANCE = new RequestSyncState();
    private volatile boolean syncing;

    static RequestSyncState getInstance() {
        return INSTANCE;
    }

    void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }
}
