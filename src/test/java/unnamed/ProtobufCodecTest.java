/*
 * Encodes a WsChannelMsg with every field set except the payload encoding, checks the first wire
 * byte, then decodes the bytes and compares each field with the value that was set.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtobufCodecTest {
    @Test
    public void pushMessageSurvivesTheWireFrame() throws Exception {
        WsChannelMsg msg = new WsChannelMsg();
        msg.setSeqId(7);
        msg.setLogId(99);
        msg.setService(2);
        msg.setMethod(1);
        WsChannelMsg.MsgHeader header = new WsChannelMsg.MsgHeader();
        header.setKey("k");
        header.setValue("v");
        msg.setHeaders(Collections.singletonList(header));
        msg.setPayloadType("json");
        msg.setPayload("{}".getBytes());

        byte[] bytes = CodecHolder.getCodec().encode(msg);
        // tag 1 (seqid, varint) comes first on the wire
        assertEquals(0x08, bytes[0]);
        WsChannelMsg back = CodecHolder.getCodec().decode(bytes);
        assertEquals(7, back.getSeqId());
        assertEquals(99, back.getLogId());
        assertEquals(2, back.getService());
        assertEquals(1, back.getMethod());
        assertEquals("v", back.getHeaders().get(0).getValue());
        assertEquals("json", back.getPayloadType());
        // The payload encoding was never set, yet it decodes as an empty string, not null.
        assertEquals("", back.getPayloadEncoding());
        assertArrayEquals("{}".getBytes(), back.getPayload());
    }
}
