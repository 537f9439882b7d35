package unnamed;

/**
 * Receives connection up and down notifications.
 */
public interface ConnectCallback {
    /**
     * onConnected callback
     */
    void onConnected();

    /**
     * onDisconnected callback
     */
    void onDisconnected();
}
