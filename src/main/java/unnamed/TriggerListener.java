/*
 * Declares success and failure callbacks: success gets an ErrorDetail, failure a type and a
 * message.
 */
package unnamed;

public interface TriggerListener {

    void onSuccess(ErrorDetail errorDetail);

    void onFailure(int type, String message);
}
