/*
 * Immutable set of three timeouts. defaults takes the connect and read values from
 * HeaderRuleMatcher.
 */
package unnamed;

/**
 * Timeouts the default client uses, in milliseconds.
 */
public final class CronetOptions {
    final int connectTimeoutMillis;
    final int readTimeoutMillis;
    final int writeTimeoutMillis;

    public CronetOptions(int connectTimeoutMillis, int readTimeoutMillis, int writeTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.writeTimeoutMillis = writeTimeoutMillis;
    }

    public static CronetOptions defaults() {
        int t = HeaderRuleMatcher.getDefaultConnectTimeout();
        // The write timeout reuses the connect value t; only reads get their own default.
        return new CronetOptions(t, HeaderRuleMatcher.getDefaultReadTimeout(), t);
    }
}
