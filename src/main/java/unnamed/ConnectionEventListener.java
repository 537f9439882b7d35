/*
 * Callback contract for a connection opening, closing or failing with a throwable.
 */
package unnamed;

public interface ConnectionEventListener {

    void onOpen();

    void onClose();

    void onError(Throwable t);

}
