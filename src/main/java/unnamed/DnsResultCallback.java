/*
 * Callback that receives one DnsResult per invocation.
 */
package unnamed;

public interface DnsResultCallback {
    void onResult(DnsResult result);
}
