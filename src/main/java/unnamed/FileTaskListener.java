/*
 * Callbacks a FileTask sends when it starts and ends, keyed by task id.
 */
package unnamed;

public interface FileTaskListener {
    void onStart(String taskId);
    void onFinish(String taskId);
}
