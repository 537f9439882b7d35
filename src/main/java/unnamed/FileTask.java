/*
 * Base for per-file transfer jobs keyed by a file id and run on a worker thread. run checks for a
 * connection and an account, then holds a partial wake lock around the subclass's execute. It then
 * calls finish, which tells the FileTaskListener and marks the task FINISHED. Exceptions from
 * execute are printed and end in the same finish call, so the listener cannot tell success from
 * failure. The context is cleared when run ends.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;

public abstract class FileTask implements Runnable {
    protected Context context;
    protected SmartisanAccountManager accountManager;
    protected UserInfo account;
    protected String fileId;
    protected Thread workerThread;
    protected BaseSyncTask.TaskStatus status = BaseSyncTask.TaskStatus.IDLE;
    protected FileTaskListener listener = null;

    /**
     * Before releasing the held lock, acquires a separate partial wake lock that times out after
     * 1000 ms. This keeps the device awake for about a second after the task ends.
     */
    private void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            PowerManager PowerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            StringBuilder sb = new StringBuilder();
            sb.append("FileBaseTask");
            sb.append(":");
            sb.append(getTaskId());
            sb.append(" short time wakelock");
            PowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, sb.toString()).acquire(1000);
            wakeLock.release();
        }
    }

    private PowerManager.WakeLock acquireWakeLock() {
        // The tag carries the task id, so each file's lock is labelled separately.
        PowerManager.WakeLock wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FileBaseTask id is :" + getTaskId());
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        return wakeLock;
    }

    public Context getContext() {
        return this.context;
    }

    public FileTask(Context context) {
        this.accountManager = SmartisanAccountManager.getInstance(context);
        this.account = this.accountManager.getSmartisanAccount();
        this.context = context;
    }

    public void setListener(FileTaskListener fileTaskListener) {
        this.listener = fileTaskListener;
    }

    protected abstract void execute() throws Exception;

    public abstract String getTaskId();

    protected void finish() {
        SyncUtils.log("FileBaseTask", "destroy   mStatus  " + this.status);
        if (this.listener != null) {
            this.listener.onFinish(getTaskId());
        }
        this.status = BaseSyncTask.TaskStatus.FINISHED;
    }

    public String getFileId() {
        return this.fileId;
    }

    @Override
    public boolean equals(Object obj) {
        // Only fileId matters, so an upload and a download of the same file compare equal.
        return !(obj instanceof FileTask) ? false : TextUtils.equals(this.fileId, ((FileTask) obj).getFileId());
    }


    @Override
    public void run() {
        this.status = BaseSyncTask.TaskStatus.RUNNING;
        this.workerThread = Thread.currentThread();
        // Without a connection or an account, the task finishes at once, with no wake lock and no
        // onStart call.
        if (!(SyncUtils.isNetworkConnected(this.context, false) && this.account != null)) {
            finish();
            return;
        }
        PowerManager.WakeLock wakeLock = null;
        try {
            wakeLock = acquireWakeLock();
            if (this.listener != null) {
                SyncUtils.log("FileBaseTask", "run   mCloudSyncTaskListener.onStart  ");
                this.listener.onStart(getTaskId());
            }
            execute();
            if (this.workerThread != null) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.workerThread != null) {
                finish();
            }
        } catch (Throwable throwable) {
            if (this.workerThread != null) {
                finish();
            }
            releaseWakeLock(wakeLock);
            this.context = null;
            throw throwable;
        }
        // context is cleared only after releaseWakeLock, which needs it to reach the power
        // service.
        releaseWakeLock(wakeLock);
        this.context = null;
    }
}
