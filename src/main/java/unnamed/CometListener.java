package unnamed;

/** Events of the comet socket: each line received (onEnd), raw bytes, the close and errors. */
public interface CometListener {
    void onError(Object error);

    void onEnd(String msg);

    void onBytes(byte[] data);

    void onClosed();
}
