/*
 * Supplies the context, hosts, account, region and fallback IPs used for resolution.
 */
package unnamed;

import android.content.Context;

public interface DnsConfig {
    Context getContext();

    String[] getHosts();

    String getAccountId();

    String getRegion();

    String[] getFallbackIps();
}
