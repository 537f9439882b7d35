/*
 * Four callbacks a connection reports to; onError takes an untyped error value.
 */
package unnamed;

/**
 * Events of the comet socket: onClosed when the socket is ready for the login (the name the push
 * client gives it), each line received (onEnd), raw bytes, and errors.
 */
public interface CometListener {
    void onError(Object error);

    void onEnd(String msg);

    void onBytes(byte[] data);

    void onClosed();
}
