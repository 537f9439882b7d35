/*
 * Events from TcpReadThread: connect done, failure, two-byte commands and PH payloads.
 */
package unnamed;

public interface SocketListener {
    void onConnected();

    void onError(Object error);

    void onCommand(String command);

    void onData(byte[] data);
}
