/*
 * Converts between WsChannelMsg objects and protobuf-encoded Frame bytes using Wire. decode parses
 * the bytes into a Frame, replaces absent fields with defaults and copies them into a new
 * WsChannelMsg. encode does the reverse: it builds a Frame from the message's fields, turning a
 * null payload into empty bytes and adding headers only when there are some. Header entries are
 * copied one by one between the two header types in both directions.
 */
package unnamed;

import com.bytedance.common.wschannel.model.Frame;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

class ProtobufCodec implements WsMessageCodec {

    @Override
    public WsChannelMsg decode(byte[] bytes) throws IOException {
        // This throws IOException when the bytes are not a valid Frame, and the exception
        // propagates to the caller.
        Frame frame = Frame.ADAPTER.decode(bytes);
        // Wire.get returns the second argument when the field is null. An absent seqid, for
        // example, becomes Frame.DEFAULT_SEQID rather than null.
        long seqId = Wire.get(frame.seqid, Frame.DEFAULT_SEQID);
        long logId = Wire.get(frame.logid, Frame.DEFAULT_LOGID);
        int service = Wire.get(frame.service, Frame.DEFAULT_SERVICE);
        int method = Wire.get(frame.method, Frame.DEFAULT_METHOD);
        List<Frame.ExtendedEntry> headers = Wire.get(frame.headers, Collections.<Frame.ExtendedEntry>emptyList());
        String payloadEncoding = Wire.get(frame.payload_encoding, "");
        String payloadType = Wire.get(frame.payload_type, "");
        // An absent payload becomes Frame.DEFAULT_PAYLOAD before conversion, so this yields a byte
        // array instead of null.
        byte[] payload = Wire.get(frame.payload, Frame.DEFAULT_PAYLOAD).toByteArray();
        WsChannelMsg wsChannelMsg = new WsChannelMsg();
        wsChannelMsg.setLogId(logId);
        wsChannelMsg.setSeqId(seqId);
        wsChannelMsg.setService(service);
        wsChannelMsg.setMethod(method);
        // Because headers is defaulted to an empty list above, this branch runs for every frame,
        // and a frame without headers gets an empty header list.
        if (headers != null && headers.size() >= 0) {
            List<WsChannelMsg.MsgHeader> wsHeaders = new ArrayList<>();
            for (Frame.ExtendedEntry h : headers) {
                WsChannelMsg.MsgHeader msgHeader = new WsChannelMsg.MsgHeader();
                // A null key or value in an entry becomes an empty string, so the message never
                // holds null header parts.
                msgHeader.setKey(Wire.get(h.key, ""));
                msgHeader.setValue(Wire.get(h.value, ""));
                wsHeaders.add(msgHeader);
            }
            wsChannelMsg.setHeaders(wsHeaders);
        }
        wsChannelMsg.setPayloadEncoding(payloadEncoding);
        wsChannelMsg.setPayloadType(payloadType);
        wsChannelMsg.setPayload(payload);
        return wsChannelMsg;
    }

    @Override
    public byte[] encode(WsChannelMsg msg) {
        // A null message yields null instead of encoded bytes.
        if (msg == null) {
            return null;
        }
        ByteString payloadBytes;
        // A null payload is sent as empty bytes; for example, a message with no payload encodes a
        // zero-length payload field.
        if (msg.getPayload() != null) {
            payloadBytes = ByteString.of(msg.getPayload());
        } else {
            payloadBytes = ByteString.EMPTY;
        }
        Frame.Builder builder = new Frame.Builder()
                .logid(msg.getLogId())
                .seqid(msg.getSeqId())
                .service(msg.getService())
                .payload_encoding(msg.getPayloadEncoding())
                .payload_type(msg.getPayloadType())
                .payload(payloadBytes)
                .method(msg.getMethod());
        // The headers are converted to Frame entries one by one, keeping their order.
        List<WsChannelMsg.MsgHeader> headers = msg.getHeaders();
        List<Frame.ExtendedEntry> frameHeaders = new ArrayList<>();
        if (headers != null) {
            for (WsChannelMsg.MsgHeader headerItem : headers) {
                Frame.ExtendedEntry frameHeadItem = new Frame.ExtendedEntry.Builder()
                        .key(headerItem.getKey())
                        .value(headerItem.getValue())
                        .build();
                frameHeaders.add(frameHeadItem);
            }

        }
        // The headers field is set only when at least one entry exists, so a null or empty header
        // list leaves it unset in the Frame.
        if (!frameHeaders.isEmpty()) {
            builder.headers(frameHeaders);
        }
        return Frame.ADAPTER.encode(builder.build());
    }
}
