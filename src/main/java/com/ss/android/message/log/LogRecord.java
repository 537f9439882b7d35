/*
 * Mutable holder of one log entry's fields, with no logic.
 */
package com.ss.android.message.log;

class LogRecord {
    public long timestamp;

    public String tag;

    public String message;

    public String stackTrace;

    public String threadName;

    public long durationMs;
}
