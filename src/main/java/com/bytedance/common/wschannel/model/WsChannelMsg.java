/*
 * Mutable carrier for one push channel message: two long ids, integer service and method codes, a
 * list of key/value headers, payload encoding and type strings, and raw payload bytes. Every field
 * has a plain getter and setter and nothing is validated. Numeric fields therefore start at 0, and
 * strings and the payload start at null until set.
 */
package com.bytedance.common.wschannel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the push channel: ids, service and method, headers and payload.
 */
public class WsChannelMsg {
    private long seqId;
    private long logId;
    private int service;
    private int method;
    /**
     * Starts as an empty list, but setHeaders may replace it with any list, including null.
     */
    private List<MsgHeader> headers = new ArrayList<>();
    private String payloadEncoding;
    private String payloadType;
    private byte[] payload;

    public long getSeqId() { return seqId; }
    public void setSeqId(long seqId) { this.seqId = seqId; }
    public long getLogId() { return logId; }
    public void setLogId(long logId) { this.logId = logId; }
    public int getService() { return service; }
    public void setService(int service) { this.service = service; }
    public int getMethod() { return method; }
    public void setMethod(int method) { this.method = method; }
    public List<MsgHeader> getHeaders() { return headers; }
    public void setHeaders(List<MsgHeader> headers) { this.headers = headers; }
    public String getPayloadEncoding() { return payloadEncoding; }
    public void setPayloadEncoding(String payloadEncoding) { this.payloadEncoding = payloadEncoding; }
    public String getPayloadType() { return payloadType; }
    public void setPayloadType(String payloadType) { this.payloadType = payloadType; }
    public byte[] getPayload() { return payload; }
    /**
     * Stores the caller's array itself, so later changes to that array change the message.
     */
    public void setPayload(byte[] payload) { this.payload = payload; }

    public static class MsgHeader {
        private String key;
        private String value;

        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }
}
