/*
 * mValue gives each source a fixed integer for logs, independent of the ordinal.
 */
package unnamed;

/** Which cache served a request's addresses, logged by value. */
public enum CacheSource {
    UNKNOWN(0), SOURCE_HTTPDNS(1), SOURCE_PROC(2);

    public final int mValue;

    CacheSource(int value) {
        this.mValue = value;
    }
}
