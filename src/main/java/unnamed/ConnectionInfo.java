/*
 * mValue carries each protocol's logged number, so the values skip 2, 6 and 7 and don't follow the
 * ordinals.
 */
package unnamed;

/** Protocol of a connection, logged by its Chromium value. */
public enum ConnectionInfo {
    CONNECTION_INFO_UNKNOWN(0), CONNECTION_INFO_HTTP1_1(1), CONNECTION_INFO_DEPRECATED_SPDY3(3), CONNECTION_INFO_HTTP2(4), CONNECTION_INFO_QUIC_UNKNOWN_VERSION(5), CONNECTION_INFO_HTTP1_0(8);

    public final int mValue;

    ConnectionInfo(int value) {
        this.mValue = value;
    }
}
