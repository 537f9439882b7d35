/*
 * Receives the outcome of saveAccount: success, or a nonzero code with a message.
 */
package unnamed;

public interface LoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
