/*
 * Contract for turning WsChannelMsg objects into bytes and back, where decoding may fail with
 * IOException.
 */
package unnamed;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.io.IOException;

public interface WsMessageCodec {

    WsChannelMsg decode(byte[] bytes) throws IOException;

    byte[] encode(WsChannelMsg message);
}
