/*
 * Callbacks a BaseSyncTask sends, each carrying the task's type number.
 */
package unnamed;

public interface TaskListener {
    void onSuccess(int taskType);
    void onError(int taskType, int errorCode);
    void onStart(int taskType);
    void onCancel(int taskType);
}
