/*
 * A type 2 sync task whose run always fails. execute throws before any scan or upload step could
 * act, and every other hook does nothing. No local or server state is touched.
 */
package unnamed;

import android.content.Context;

/**
 * The calendar task (type 2) when SyncManager has no task class to hand out: this app keeps no
 * calendar of its own, so the run ends with an error that says so and changes nothing.
 */
public class FallbackSyncTask extends BaseSyncTask {
    public FallbackSyncTask(Context context) {
        super(context);
    }

    @Override
    protected void execute() throws Exception {
        throw new Exception("no calendar sync task");
    }

    @Override
    protected void onSyncResult(String result, String detail) {
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void initSyncState() {
    }

    @Override
    protected void scanDiff2() {
    }

    @Override
    protected void scanServerDiff2() {
    }

    @Override
    protected void uploadDiff3() {
    }

    @Override
    protected void downloadDiff3() {
    }

    @Override
    protected void updateDiff2() {
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    protected String getCloudVersion() {
        // Null, because there is no calendar whose server version could be tracked.
        return null;
    }
}
