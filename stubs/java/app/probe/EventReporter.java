package app.probe;

/**
 * Stand-in for the security SDK's (app.probe, native, no public artifact) request timing reporter;
 * it records the timings of the current request.
 */
public final class EventReporter {
    private EventReporter() {
    }

    public static class TimingSession {
        private String url;
        private long start;
        private long timing;
        private long end;

        public void start(String url) {
            this.url = url;
            start = System.currentTimeMillis();
        }

        public void reportTiming(String logId, int code) {
            timing = System.currentTimeMillis() - start;
        }

        public void reportEnd(String logId, int code) {
            end = System.currentTimeMillis() - start;
        }
    }
}
