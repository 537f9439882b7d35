/*
 * Maps a sync type number to a task and assigns its priority. Types 2 and 3 reuse the sync
 * manager's current task and fall back to a new local task if that call throws; type 7 gets an
 * account info task. Any other type yields null.
 */
package unnamed;

import android.content.Context;

import com.draberen.common.sync.SyncManager;

public class SyncTaskFactory {
    public static BaseSyncTask createTask(Context context, int type) {
        BaseSyncTask task = null;
        switch (type) {
            case 2:
                try {
                    task = SyncManager.getInstance().getCurrentTask(context);
                } catch (Exception e) {
                    task = new FallbackSyncTask(context);
                }
                // Priorities are 5 for type 2, 4 for type 3 and 1 for type 7.
                task.setPriority(5);
                break;
            case 3:
                try {
                    task = SyncManager.getInstance().getCurrentTask(context);
                } catch (Exception e) {
                    task = new NoteSyncTask(context);
                }
                task.setPriority(4);
                break;
            case 7:
                task = new AccountInfoTask(context);
                task.setPriority(1);
                break;
        }
        return task;
    }
}
