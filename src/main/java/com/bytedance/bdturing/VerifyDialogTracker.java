/*
 * Process-wide singleton that replays a deferred refresh on a verify dialog. setPendingRefresh
 * arms the request. refreshVerifyView fires it only for the dialog whose id matches, sending a
 * refresh call to the dialog's page and showing the dialog.
 */
package com.bytedance.bdturing;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.JsBridgeMessage;
import unnamed.VerifyParams;

public class VerifyDialogTracker {

    /**
     * Held weakly so the tracker does not keep a closed dialog alive; a collected dialog makes
     * refreshVerifyView return false.
     */
    private WeakReference<VerifyDialog> dialogRef;

    private boolean pendingRefresh = false;

    private long startTime;

    private long lastRefreshTime;

    private static class InstanceHolder {

        private static VerifyDialogTracker INSTANCE = new VerifyDialogTracker();

    }

    private VerifyDialogTracker() {

    }

    public static VerifyDialogTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setPendingRefresh() {
        pendingRefresh = true;
    }

    public boolean refreshVerifyView(int dialogId) {
        if (dialogRef == null) {
            return false;
        }
        boolean success = false;
        VerifyDialog dialog = dialogRef.get();
        if (pendingRefresh && dialog != null) {
            VerifyParams params = dialog.getVerifyParams();
            // On an id mismatch the pending flag stays set, so a later call with the right id can
            // still apply it.
            if (dialogId == params.getDialogId()) {
                pendingRefresh = false;
                lastRefreshTime = System.currentTimeMillis();
                JSONObject payload = new JSONObject();
                String jsonString = JsBridgeMessage.toJsonString(1, "bytedcert.refreshVerifyView", "call", payload, "bytedcert.refreshVerifyView");
                dialog.callJs(jsonString);
                dialog.show();
                success = true;
            }
        }
        return success;
    }
}
