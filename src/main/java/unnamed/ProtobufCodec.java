package unnamed;

import com.bytedance.common.wschannel.model.Frame;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * Maps WsChannelMsg fields to and from a Wire-generated Frame message.
 */
class ProtobufCodec implements WsMessageCodec {

    @Override
    public WsChannelMsg decode(byte[] bytes) throws IOException {
        // Throws IOException on malformed bytes, so callers must handle decode failure.
        Frame frame = Frame.ADAPTER.decode(bytes);
        // Wire.get substitutes the defaults for absent fields, so no field read below is null.
        long seqId = Wire.get(frame.seqid, Frame.DEFAULT_SEQID);
        long logId = Wire.get(frame.logid, Frame.DEFAULT_LOGID);
        int service = Wire.get(frame.service, Frame.DEFAULT_SERVICE);
        int method = Wire.get(frame.method, Frame.DEFAULT_METHOD);
        List<Frame.O00000Oo> headers = Wire.get(frame.headers, Collections.<Frame.O00000Oo>emptyList());
        String payloadEncoding = Wire.get(frame.payload_encoding, "");
        String payloadType = Wire.get(frame.payload_type, "");
        // An absent payload becomes the default ByteString rather than null before conversion.
        byte[] payload = Wire.get(frame.payload, Frame.DEFAULT_PAYLOAD).toByteArray();
        WsChannelMsg wsChannelMsg = new WsChannelMsg();
        wsChannelMsg.O00000Oo(logId);
        wsChannelMsg.O000000o(seqId);
        wsChannelMsg.O000000o(service);
        wsChannelMsg.O00000Oo(method);
        // The size check always holds, so any non-null list, even empty, replaces the message
        // headers.
        if (headers != null && headers.size() >= 0) {
            List<WsChannelMsg.MsgHeader> wsHeaders = new ArrayList<>();
            for (Frame.O00000Oo h : headers) {
                WsChannelMsg.MsgHeader msgHeader = new WsChannelMsg.MsgHeader();
                // A header with a missing key or value gets an empty string instead of null.
                msgHeader.O000000o(Wire.get(h.key, ""));
                msgHeader.O00000Oo(Wire.get(h.value, ""));
                wsHeaders.add(msgHeader);
            }
            wsChannelMsg.O000000o(wsHeaders);
        }
        wsChannelMsg.O000000o(payloadEncoding);
        wsChannelMsg.O00000Oo(payloadType);
        wsChannelMsg.O000000o(payload);
        return wsChannelMsg;
    }

    @Override
    public byte[] encode(WsChannelMsg msg) {
        // A null message yields null rather than an empty frame, so callers must check the result.
        if (msg == null) {
            return null;
        }
        ByteString payloadBytes;
        // A null payload is sent as an empty byte string so the frame still carries the field.
        if (msg.O0000Oo0() != null) {
            payloadBytes = ByteString.of(msg.O0000Oo0());
        } else {
            payloadBytes = ByteString.EMPTY;
        }
        Frame.O000000o builder = new Frame.O000000o()
                .O00000Oo(msg.O00000Oo())
                .O000000o(msg.O000000o())
                .O000000o(msg.O00000o0())
                .O000000o(msg.O0000O0o())
                .O00000Oo(msg.O0000OOo())
                .O000000o(payloadBytes)
                .O00000Oo(msg.O00000o());
        List<WsChannelMsg.MsgHeader> headers = msg.O00000oO();
        List<Frame.O00000Oo> frameHeaders = new ArrayList<>();
        if (headers != null) {
            for (WsChannelMsg.MsgHeader headerItem : headers) {
                Frame.O00000Oo frameHeadItem = new Frame.O00000Oo.O000000o()
                        .O000000o(headerItem.O000000o())
                        .O00000Oo(headerItem.O00000Oo())
                        .O000000o();
                frameHeaders.add(frameHeadItem);
            }

        }
        // Headers are set only when at least one exists, leaving the field absent for an empty or
        // null list.
        if (!frameHeaders.isEmpty()) {
            builder.O000000o(frameHeaders);
        }
        return Frame.ADAPTER.encode(builder.O000000o());
    }
}
