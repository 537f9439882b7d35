/*
 * Process-wide, fixed-size history of request statistics behind a single instance.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

/** Keeps the last 50 finished requests: url, bytes sent and received, error, content type. */
public final class RequestStatsRecorder {
    private static final int MAX = 50;
    private static final RequestStatsRecorder INSTANCE = new RequestStatsRecorder();
    private final Deque<Object[]> records = new ArrayDeque<>();

    public static RequestStatsRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String url, long sentBytes, long receivedBytes, String error, String contentType) {
        // Full at 50, so the 51st record drops the oldest; synchronized because ArrayDeque isn't
        // thread-safe.
        if (records.size() >= MAX) records.removeFirst();
        // Fields are stored in argument order, with the byte counts boxed as Long.
        records.addLast(new Object[]{url, sentBytes, receivedBytes, error, contentType});
    }
}
