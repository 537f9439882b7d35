/*
 * Per-execution record of timestamps and per-interceptor durations. Retrofit.RealCall creates a
 * fresh one for each execute and shares it with every step of the interceptor chain.
 */
package com.bytedance.retrofit2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Timing record a request carries through the stack ({@code Request2.getCallback()}): each stage
 * writes its start/end times and the time spent per interceptor.
 */
public class RequestCallback {
    public long startTime;
    public long executeStartTime;
    public long convertStartTime;
    public long convertEndTime;
    /** Set by a concurrent request: its transaction id and error log, and its own start/end. */
    public String transactionId;
    public boolean concurrent;
    public List<JSONObject> errorLogs;
    public long requestStartTime;
    public long requestEndTime;
    public long executeTime;
    /**
     * Linked maps keep entries in insertion order, so timings read back in the order the stages
     * recorded them.
     */
    public final Map<String, Long> requestTimings = new LinkedHashMap<>();
    public final Map<String, Long> responseTimings = new LinkedHashMap<>();
}
