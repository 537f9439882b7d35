/*
 * Receives the outcome of updateSecUid: success, or a nonzero code with a message.
 */
package unnamed;

public interface SaveCallback {
    void onSuccess();
    void onFailure(int code, String msg);
}
