package com.ss.android.update;

/**
 * Update strategy given to UpdateOptions: when a check may run again.
 */
public class UpdateState {
    /** Minimum time between two automatic checks, in ms. */
    public long checkIntervalMillis = 60 * 60 * 1000L;
}
