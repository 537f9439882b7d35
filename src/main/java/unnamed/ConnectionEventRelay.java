/*
 * Process-wide singleton that forwards open, close and error events to a single replaceable
 * listener.
 */
package unnamed;

public class ConnectionEventRelay implements ConnectionEventListener {

    /**
     * Holds at most one target, and setListener replaces it. While it is null, each forwarded
     * event is silently dropped.
     */
    private ConnectionEventListener listener;

    public void setListener(ConnectionEventListener listener) {
        this.listener = listener;
    }

    private ConnectionEventRelay() {
    }

    public static ConnectionEventRelay getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void onOpen() {
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public void onClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (listener != null) {
            listener.onError(t);
        }
    }

    /**
     * The holder class is initialized on first getInstance call, so JVM class initialization
     * creates the instance lazily and exactly once.
     */
    private static final class SingletonHolder {

        private static final ConnectionEventRelay INSTANCE = new ConnectionEventRelay();

    }

}
