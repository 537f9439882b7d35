package unnamed;

/** Push reconnect timing. */
public class RetryConfig {
    /** Wait before reconnecting after a server error, in milliseconds. */
    public static final long RETRY_INTERVAL = 5 * 60 * 1000L;
}
