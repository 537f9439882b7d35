/*
 * Enumerates the stages of a request, declared from IDLE through READING_RESPONSE.
 */
package unnamed;

/** Stage a request is in (as the Cronet metrics name it). */
public enum LoadState {
    IDLE, RESOLVING_HOST, CONNECTING, SSL_HANDSHAKE, SENDING_REQUEST, WAITING_FOR_RESPONSE, READING_RESPONSE
}
