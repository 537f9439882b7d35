/*
 * Runs one cloud sync job for a single data type on a worker thread and reports its outcome to a
 * TaskListener. run checks that the type is enabled and that the network is up. It then calls the
 * subclass's execute, which can use the staged steps in syncAll or deleteAll, with cancellation
 * checks between stages. run ends by calling destroy, which reports the result, releases resources
 * and unregisters from the account manager. Under a shared lock, destroy also resets the global
 * sync state once the image task manager reports no tasks. The account and its token are shared
 * with account callbacks that can change them while the task runs.
 */
package unnamed;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.draberen.common.accounts.AccountListener;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;

public abstract class BaseSyncTask implements AccountListener, Runnable {
    public enum TaskStatus {
        IDLE,
        RUNNING,
        CANCELLED,
        FINISHED
    }

    protected Context context;
    /**
     * The literal "OK" is the success marker: destroy reports onSuccess only while errorMessage
     * still equals it. Every failure path overwrites it, possibly with null when an exception has
     * no message.
     */
    protected String errorMessage = "OK";
    /**
     * Moves from IDLE to RUNNING in run, to CANCELLED in cancel and to FINISHED at the end of
     * destroy.
     */
    protected TaskStatus status = TaskStatus.IDLE;
    protected UserInfo account;
    protected SyncLogManager versionStore;
    protected TaskListener listener = null;
    /**
     * Cleared and set to null in destroy; nothing in this class fills it.
     */
    protected HashMap<String, Long> versions = null;
    protected ContentResolver contentResolver;
    protected boolean retryable = false;
    protected boolean notified = false;
    /**
     * Set to true by checkDataChanged and never reset here.
     */
    protected boolean dataChanged = false;
    protected boolean manual = false;
    /**
     * A forced sync needs only a plain connection in run, not the stricter sync-network check.
     */
    protected boolean forcedSync = false;
    /**
     * Filled from the server's errno or code by parseErrorCode, or set to 1010 for a disabled sync
     * item. destroy passes it to onError.
     */
    protected int errorCode = 0;
    /**
     * Set at the start of run; run's finally block calls destroy only while this is non-null.
     */
    protected Thread workerThread;
    private Handler mainHandler;
    protected SmartisanAccountManager accountManager;
    protected String requestUrl;
    /**
     * SyncTaskFactory sets this to 5, 4 or 1 depending on the type.
     */
    protected long priority;
    /**
     * Read by checkCancelled; once set it is never cleared.
     */
    protected boolean cancelled = false;
    /**
     * Captured once in the constructor, so later network changes are not reflected here.
     */
    protected int networkType = 0;

    public BaseSyncTask(Context context) {
        super();
        this.context = context;
        this.versionStore = new SyncLogManager(context);
        this.accountManager = SmartisanAccountManager.getInstance(context);
        this.account = this.accountManager.getSmartisanAccount();
        // Expects the manager to return a non-null account, since getAgree is called on it
        // directly.
        SyncUtils.setAgreement(this.account.getAgree());
        // destroy removes this registration under SyncUtils.SYNC_LOCK.
        this.accountManager.addListener(this);
        this.contentResolver = this.context.getContentResolver();
        this.networkType = SyncUtils.getNetworkType(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Fetches the per-type server versions for the current uid using the account token and stores
     * them through SyncUtils.saveVersions, so checkDataChanged can reread them from preferences.
     */
    private void getVersions() throws Exception {
        SyncUtils.log("CloudSyncBaseTask", "getVersions");
        String url = "https://service.example/v2/" + this.account.getUid() + "/u/version.json";
        RequestCallback3 callback = new RequestCallback3() {
            @Override
            public void onStart(String response) {
            }

            @Override
            public void onSuccess(String response, HashMap<String, String> headers) throws Exception {
                // contacts, calendar and notes are required and getString throws if any is
                // missing. A null or absent nodisturb becomes an empty string.
                JSONObject data = new JSONObject(response).getJSONObject("data");
                String contacts = data.getString("contacts");
                String calendar = data.getString("calendar");
                String notes = data.getString("notes");
                String noDisturb;
                if (data.isNull("nodisturb")) {
                    noDisturb = "";
                } else {
                    noDisturb = data.getString("nodisturb");
                }

                // The order contacts, calendar, notes, nodisturb is the shape saveVersions
                // receives; destroy and checkDataChanged clear it with four empty strings in the
                // same shape.
                SyncUtils.saveVersions(BaseSyncTask.this.context, new String[]{contacts, calendar, notes, noDisturb});
            }

            @Override
            public void onError(int code, String response) throws Exception {
                // Records the server's error code before failing, so destroy can pass it to
                // onError.
                BaseSyncTask.this.parseErrorCode(response);
                throw new Exception("get spy error" + code);
            }
        };
        HttpUtils.getRequest(this.getContext(), url, callback, this.account.getToken(), null, true);
    }

    protected abstract void execute() throws Exception;

    @Override
    public void onAccountChecked(Account removedAccount, boolean removed) {
        SyncUtils.log("CloudSyncBaseTask", "onRemoveAccount " + removed);
        this.account = null;
        this.listener = null;
    }

    @Override
    public void onAccountSelected(Account selectedAccount) {
    }

    @Override
    public void onFieldChanged(int field, String value) {
        // A field update that arrives after the account is gone ends the task through destroy.
        if (this.account == null) {
            SyncUtils.log("CloudSyncBaseTask", "when update account,but account is null!");
            this.destroy();
        } else {
            // Field 6 carries a refreshed token
            if (field != 6) {
                return;
            }

            this.account.setToken(value);
        }
    }

    protected abstract void onSyncResult(String result, String detail);

    /**
     * Prefers errno over code. If neither is present, or the response is not valid JSON, errorCode
     * keeps its previous value. Example: {"code":401} sets errorCode to 401.
     */
    protected void parseErrorCode(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!json.isNull("errno")) {
                this.errorCode = json.getInt("errno");
                return;
            }

            if (json.isNull("code")) {
                return;
            }

            this.errorCode = json.getInt("code");
        } catch (Exception unused) {
        }
    }

    protected abstract void releaseResources();

    @Override
    public void run() {
        SyncUtils.log("CloudSyncBaseTask", "run() mIsForcedSync = " + this.forcedSync);
        this.workerThread = Thread.currentThread();
        this.status = TaskStatus.RUNNING;
        boolean ready = SmartisanAccountManager.getInstance(this.context).isSyncEnabled(this.getType());
        // Type 7 runs even when its sync item is disabled; any other disabled type fails with code
        // 1010 before the network is checked.
        if (!ready && this.getType() != 7) {
            this.errorMessage = "sync item disable";
            this.errorCode = 1010;
            this.destroy();
            return;
        }

        // Type 7 and forced syncs skip the regular sync network check
        if (this.getType() != 7 && !this.forcedSync) {
            ready = SyncUtils.isSyncNetworkAvailable(this.context);
        } else {
            ready = SyncUtils.isNetworkConnected(this.context, false);
        }

        SyncUtils.log("CloudSyncBaseTask", "run() isConnected = " + ready);
        // Both a connection and an account are required; an account cleared by onAccountChecked
        // also ends up in this failure branch.
        if (ready && this.account != null) {
            try {
                TaskListener taskListener = this.listener;
                if (taskListener != null) {
                    taskListener.onStart(this.getType());
                }

                // A cancel that arrived before this point skips execute. Its "Cancelled.." message
                // becomes errorMessage, and destroy reports onCancel.
                this.checkCancelled();
                this.execute();
            } catch (Exception e) {
                e.printStackTrace();
                // Replaces the "OK" marker, so destroy reports a failure or, if cancelled is set,
                // a cancellation.
                this.errorMessage = e.getMessage();
            } finally {
                if (this.workerThread != null) {
                    this.destroy();
                }

            }

        } else {
            this.errorMessage = "net work not avaliable or account is null";
            this.destroy();
        }
    }

    public void setForcedSync(boolean forcedSync) {
        this.forcedSync = forcedSync;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    protected abstract void scanServerDiff2() throws Exception;

    protected abstract void scanDiff2() throws Exception;

    protected abstract void downloadDiff3() throws Exception;

    protected abstract void uploadDiff3() throws Exception;

    protected abstract void initSyncState() throws Exception;

    public abstract int getType();

    public Context getContext() {
        return this.context;
    }

    protected abstract String getCloudVersion();

    /**
     * Stages run in this order: local scan, server scan, upload, then download. A cancel takes
     * effect at the next stage boundary, not inside a stage.
     */
    protected void syncAll() throws Exception {
        this.checkCancelled();
        this.scanDiff2();
        this.checkCancelled();
        this.scanServerDiff2();
        this.checkCancelled();
        this.uploadDiff3();
        this.checkCancelled();
        this.downloadDiff3();
    }

    /**
     * Same as syncAll, except the server scan is replaced by applying the downloaded changes.
     */
    protected void deleteAll() throws Exception {
        this.checkCancelled();
        this.scanDiff2();
        this.checkCancelled();
        this.updateDiff2();
        this.checkCancelled();
        this.uploadDiff3();
        this.checkCancelled();
        this.downloadDiff3();
    }

    protected abstract void updateDiff2() throws Exception;

    /**
     * Only sets a flag and the status; the worker thread is not interrupted and stops when it next
     * reaches checkCancelled. Repeated calls change nothing.
     */
    public void cancel() {
        SyncUtils.log("BaseTask", "cancel " + this.getType());
        if (!this.cancelled) {
            this.cancelled = true;
            this.status = TaskStatus.CANCELLED;
        }
    }

    protected void checkCancelled() throws Exception {
        if (this.cancelled) {
            throw new Exception("Cancelled..");
        }
    }

    /**
     * The subclass result callback and releaseResources run before the listener is told. context
     * is cleared last, so a second call returns at the null check below and nothing is reported
     * twice.
     */
    protected void destroy() {
        SyncUtils.log("CloudSyncBaseTask", "destroy " + this.errorMessage + "  errorCode " + this.errorCode);
        if (this.context == null) {
            return;
        }

        // Runs only while both the version store and the account remain. Its failures are printed
        // rather than stopping cleanup.
        if (this.versionStore != null && this.account != null) {
            try {
                this.onSyncResult(this.errorMessage, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.releaseResources();
        this.versionStore = null;
        if (this.versions != null) {
            this.versions.clear();
            this.versions = null;
        }

        Object lock = SyncUtils.SYNC_LOCK;
        // Holding SyncUtils.SYNC_LOCK serializes notification and the image-count check across
        // tasks finishing at the same time.
        synchronized (lock) {
            this.accountManager.removeListener(this);
            if (this.listener != null) {
                // Outcomes are checked in this order: "OK" gives success, then the cancelled flag,
                // then the literal message "429" as error 429, otherwise the stored errorCode.
                // Example: a cancel during upload leaves "Cancelled.." with cancelled true, giving
                // onCancel.
                if ("OK".equals(this.errorMessage)) {
                    this.listener.onSuccess(this.getType());
                } else if (this.cancelled) {
                    this.listener.onCancel(this.getType());
                } else if (TextUtils.equals(this.errorMessage, "429")) {
                    this.listener.onError(this.getType(), 429);
                } else {
                    this.listener.onError(this.getType(), this.errorCode);
                }
            }

            SyncUtils.log("CloudSyncBaseTask", "destroy and " + ImageTaskManager.getInstance().getTaskCount());
            // Only when the image task count is zero are the stored versions cleared and the
            // shared sync state reset and finished.
            if (ImageTaskManager.getInstance().getTaskCount() == 0) {
                SyncUtils.saveVersions(this.context, new String[]{"", "", "", ""});
                SyncUtils.resetSyncState();
                SyncUtils.onSyncFinished(this.context);
            }
        }

        this.context = null;
        this.status = TaskStatus.FINISHED;
    }

    /**
     * Compares the server version saved under "version" plus the type (e.g. "version3" for type 3)
     * with the last version recorded for this type and uid.
     */
    protected void checkDataChanged() throws Exception {
        String version = SyncUtils.getPreferences(this.context).getString("version" + this.getType(), "");
        // A manual sync clears all stored versions and always counts as changed. Otherwise an
        // empty stored version triggers one server fetch and a reread.
        if (this.manual) {
            SyncUtils.saveVersions(this.context, new String[]{"", "", "", ""});
        } else if (TextUtils.isEmpty(version)) {
            this.getVersions();
            version = SyncUtils.getPreferences(this.context).getString("version" + this.getType(), "");
        }

        if (!TextUtils.equals(version, this.versionStore.getLastSyncVersion(this.getType(), this.account.getUid())) || this.manual) {
            this.dataChanged = true;
        }

        SyncUtils.log("CloudSyncBaseTask", "mDataChanged = " + this.dataChanged + ";mManual = " + this.manual);
    }

    public long getPriority() {
        return this.priority;
    }

    public TaskStatus getStatus() {
        return this.status;
    }

    /**
     * Equality goes by getType, and a task also equals an Integer holding its type. Example: a
     * type 3 task equals Integer 3.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof BaseSyncTask ? this.getType() == ((BaseSyncTask) other).getType() : (!(other instanceof Integer) ? false : this.getType() == ((Integer) other).intValue());
    }

}
