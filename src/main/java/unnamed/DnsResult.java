/*
 * Serializable result holding the IPv4 and IPv6 address lists and their source.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DnsResult implements Serializable {
    public List<String> ipv4List = new ArrayList<>();
    public List<String> ipv6List = new ArrayList<>();
    /**
     * Stays HTTPDNS_CACHE unless the producer sets another source.
     */
    public Source source = Source.HTTPDNS_CACHE;

    public enum Source {
        UNKNOWN,
        HTTPDNS_CACHE,
        HTTPDNS_STALE_CACHE,
        HTTPDNS_REQUEST,
        LOCALDNS_REQUEST,
        LOCALDNS_CACHE,
        HARDCODE_IPS
    }
}
