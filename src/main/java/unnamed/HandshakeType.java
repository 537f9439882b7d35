/*
 * Separates a full handshake from a resumed one, with a case for unknown.
 */
package unnamed;

/** TLS handshake kind of a request's connection (as the Cronet metrics name it). */
public enum HandshakeType {
    HANDSHAKE_UNKNOWN, HANDSHAKE_FULL, HANDSHAKE_RESUME
}
