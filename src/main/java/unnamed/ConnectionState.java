/*
 * Plain enum of five connection states that carries no values of its own.
 */
package unnamed;

/** State of a push channel's connection. */
public enum ConnectionState {
    CONNECTION_UNKNOWN, CONNECTING, CONNECT_FAILED, CONNECT_CLOSED, CONNECTED
}
