/*
 * Each mode carries a fixed int in mValue, starting at 0 for NOT_SET, so it can be logged by
 * number.
 */
package unnamed;

/** Where a request's addresses came from, logged by value. */
public enum DnsServeMode {
    NOT_SET(0), SERVE_FROM_CACHE(1), SERVE_FROM_HTTP_DNS_JOB(2), SERVE_FROM_PROC_DNS_JOB(3), SERVE_FROM_HARDCODE_HOSTS(4);

    public final int mValue;

    DnsServeMode(int value) {
        this.mValue = value;
    }
}
