package com.bytedance.retrofit2;

import java.util.LinkedHashMap;
import java.util.Map;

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
    public String errorLogs;
    public long requestStartTime;
    public long requestEndTime;
    public long responseTime;
    public final Map<String, Long> requestTimings = new LinkedHashMap<>();
    public final Map<String, Long> responseTimings = new LinkedHashMap<>();
}
