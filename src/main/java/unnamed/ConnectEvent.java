/*
 * Immutable record of a connection state change, naming the channel type and numeric channel id it
 * concerns.
 */
package unnamed;

public class ConnectEvent {
    public final ConnectionState connectionState;
    public final ChannelType type;
    /**
     * This is set once in the constructor; every field is public and final, so readers access it
     * directly without getters.
     */
    public final int channelId;

    public ConnectEvent(ConnectionState connectionState, ChannelType type, int channelId) {
        this.connectionState = connectionState;
        this.type = type;
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "ConnectEvent{"
                + "mType=" + type
                + ", connectionState=" + connectionState
                + ", mChannelId=" + channelId
                + '}';
    }
}
