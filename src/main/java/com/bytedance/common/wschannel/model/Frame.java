/*
 * Defines the channel's protobuf message and its header entry as immutable Wire messages. Each has
 * an adapter built from its @WireField annotations, a constructor that fixes the values, a mutable
 * Builder, and newBuilder to copy a message back into a builder. Fields the class does not know
 * are kept as unknown fields, so a decoded and re-encoded frame keeps them. The fields are
 * nullable boxes, and null means the field was absent.
 */
package com.bytedance.common.wschannel.model;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * The push channel's wire frame (protobuf, read and written by Wire's runtime adapter):
 * seqid=1, logid=2, service=3, method=4, headers=5, payload_encoding=6, payload_type=7, payload=8.
 */
public final class Frame extends Message<Frame, Frame.Builder> {
    public static final ProtoAdapter<Frame> ADAPTER = ProtoAdapter.newMessageAdapter(Frame.class);
    /**
     * These are defaults for fields missing from a message; the constructor does not apply them,
     * so an absent field stays null.
     */
    public static final Long DEFAULT_SEQID = 0L;
    public static final Long DEFAULT_LOGID = 0L;
    public static final Integer DEFAULT_SERVICE = 0;
    public static final Integer DEFAULT_METHOD = 0;
    public static final ByteString DEFAULT_PAYLOAD = ByteString.EMPTY;

    /**
     * uint64 is read into a signed Long, so values above Long.MAX_VALUE show up as negative
     * numbers.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long seqid;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long logid;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer service;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer method;
    @WireField(tag = 5, adapter = "com.bytedance.common.wschannel.model.Frame$ExtendedEntry#ADAPTER",
            label = WireField.Label.REPEATED)
    public final List<ExtendedEntry> headers;
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String payload_encoding;
    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String payload_type;
    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#BYTES")
    public final ByteString payload;

    public Frame(Long seqid, Long logid, Integer service, Integer method, List<ExtendedEntry> headers,
                 String payload_encoding, String payload_type, ByteString payload, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.seqid = seqid;
        this.logid = logid;
        this.service = service;
        this.method = method;
        // Copied into an unmodifiable list so later changes to the builder's list do not reach the
        // frame; a null list throws NullPointerException here.
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        this.payload_encoding = payload_encoding;
        this.payload_type = payload_type;
        this.payload = payload;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.seqid = seqid;
        b.logid = logid;
        b.service = service;
        b.method = method;
        // A mutable copy, so edits made in the builder leave this frame unchanged.
        b.headers = new ArrayList<>(headers);
        b.payload_encoding = payload_encoding;
        b.payload_type = payload_type;
        b.payload = payload;
        // Carries the unknown fields over so a rebuilt frame still encodes them.
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<Frame, Builder> {
        public Long seqid;
        public Long logid;
        public Integer service;
        public Integer method;
        /**
         * Starts empty so build works when no headers are set; headers(v) keeps the caller's list
         * until build copies it.
         */
        public List<ExtendedEntry> headers = new ArrayList<>();
        public String payload_encoding;
        public String payload_type;
        public ByteString payload;

        public Builder seqid(Long v) { seqid = v; return this; }
        public Builder logid(Long v) { logid = v; return this; }
        public Builder service(Integer v) { service = v; return this; }
        public Builder method(Integer v) { method = v; return this; }
        public Builder headers(List<ExtendedEntry> v) { headers = v; return this; }
        public Builder payload_encoding(String v) { payload_encoding = v; return this; }
        public Builder payload_type(String v) { payload_type = v; return this; }
        public Builder payload(ByteString v) { payload = v; return this; }

        @Override
        public Frame build() {
            // Any field left unset stays null in the frame.
            return new Frame(seqid, logid, service, method, headers, payload_encoding, payload_type, payload,
                    buildUnknownFields());
        }
    }

    /** One header of a frame. */
    public static final class ExtendedEntry extends Message<ExtendedEntry, ExtendedEntry.Builder> {
        public static final ProtoAdapter<ExtendedEntry> ADAPTER = ProtoAdapter.newMessageAdapter(ExtendedEntry.class);

        /**
         * Entries form a repeated field, so one key may appear several times and entries keep the
         * order they were read in.
         */
        @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String key;
        @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
        public final String value;

        public ExtendedEntry(String key, String value, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.key = key;
            this.value = value;
        }

        @Override
        public Builder newBuilder() {
            Builder b = new Builder();
            b.key = key;
            b.value = value;
            // Carries unknown fields over the same way Frame does.
            b.addUnknownFields(unknownFields());
            return b;
        }

        public static final class Builder extends Message.Builder<ExtendedEntry, Builder> {
            public String key;
            public String value;

            public Builder key(String v) { key = v; return this; }
            public Builder value(String v) { value = v; return this; }

            @Override
            public ExtendedEntry build() {
                return new ExtendedEntry(key, value, buildUnknownFields());
            }
        }
    }
}
