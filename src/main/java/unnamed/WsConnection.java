package unnamed;

import okio.ByteString;

/** The push channel's socket as the ping controller uses it. */
public interface WsConnection {
    boolean sendPing(ByteString payload);
}
