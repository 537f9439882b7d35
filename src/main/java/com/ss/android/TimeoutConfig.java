/*
 * Mutable timeout holder, 600000 ms (ten minutes) by default; the setter returns this so calls can
 * be chained.
 */
package com.ss.android;

public class TimeoutConfig {
    /**
     * Timeout in milliseconds, default to 10 minutes
     */
    private long timeoutMillis = 600000L;

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public TimeoutConfig setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }
}
