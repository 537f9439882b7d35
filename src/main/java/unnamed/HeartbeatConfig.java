/*
 * Holds heartbeat settings: a ping interval and a pong timeout, with a preset default available
 * through createDefault.
 */
package unnamed;

public class HeartbeatConfig implements ConfigTemplate<HeartbeatConfig> {
    /**
     * heartbeat interval
     */
    private long interval;
    /**
     * heartbeat pong timeout
     */
    private long timeout;

    public HeartbeatConfig() {

    }

    /**
     * Constructor
     *
     * @param heartbeatIntervalMsec interval for Heartbeat
     * @param heartbeatTimeoutSec   timeout for Heartbeat pong
     */
    public HeartbeatConfig(long heartbeatIntervalMsec, long heartbeatTimeoutSec) {
        // The value is stored exactly as given; the parameter names imply milliseconds here and
        // seconds for the timeout, but no conversion happens.
        this.interval = heartbeatIntervalMsec;
        this.timeout = heartbeatTimeoutSec;
    }


    public long getInterval() {
        return interval;
    }

    /**
     * This is package-private, so only classes in this package can change the interval after
     * construction.
     */
    void setInterval(long interval) {
        this.interval = interval;
    }


    public long getTimeout() {
        return timeout;
    }

    /**
     * It ignores this instance's values and returns a fresh DefaultConfig every time.
     */
    public HeartbeatConfig createDefault() {
        return new DefaultConfig();
    }

    private static class DefaultConfig extends HeartbeatConfig {

        private DefaultConfig() {
            // The default interval is -1 and the default timeout is 5000.
            super( -1L, 5000L);
        }
    }

}
