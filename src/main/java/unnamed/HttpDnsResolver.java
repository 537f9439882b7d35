/*
 * Resolves host names for OkHttp through a single shared instance. It asks DnsManager first and
 * falls back to the system resolver only when DnsManager gives no result or empty IPv4 and IPv6
 * lists. It also keeps a per-hostname registry of RequestMetrics listeners. On a DnsManager hit,
 * each listener that is still blank records where the answer came from and the raw address
 * strings.
 */
package unnamed;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dns;

/**
 * OkHttp Dns that answers from DnsManager first and falls back to the system resolver on a
 * miss or an empty result.
 */
public class HttpDnsResolver implements Dns {
    private final String tag = HttpDnsResolver.class.getSimpleName();

    private volatile static HttpDnsResolver instance;

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static HttpDnsResolver getInstance() {
        if (instance == null) {
            synchronized (HttpDnsResolver.class) {
                if (instance == null) {
                    instance = new HttpDnsResolver();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by the host name that lookup receives. Copy-on-write lists let lookup iterate them
     * without taking the lock that add and remove hold.
     */
    private ConcurrentMap<String, CopyOnWriteArrayList<RequestMetrics>> listeners = new ConcurrentHashMap<>();

    /**
     * A null listener is ignored. A null key makes ConcurrentHashMap throw NullPointerException.
     */
    public synchronized void addListener(String key, RequestMetrics listener) {
        if (null == listener) {
            return;
        }

        if (listeners.containsKey(key)) {
            listeners.get(key).add(listener);
        } else {
            CopyOnWriteArrayList<RequestMetrics> list = new CopyOnWriteArrayList<RequestMetrics>();
            list.add(listener);
            listeners.put(key, list);
        }
    }

    /**
     * A null or empty key is ignored. A host's entry is dropped once its last listener is removed,
     * so the map keeps no empty lists.
     */
    public synchronized void removeListener(String key, RequestMetrics listener) {
        if (!TextUtils.isEmpty(key) && listeners.containsKey(key)) {
            listeners.get(key).remove(listener);
            if (listeners.get(key).isEmpty()) {
                listeners.remove(key);
            }
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Logger.d(tag, "lookup address list for " + hostname);

        DnsResult dnsResult = DnsManager.getInstance().lookup(hostname);

        // Falls to the system resolver when the result is null or both lists are empty.
        if (dnsResult != null && (!dnsResult.ipv4List.isEmpty() || !dnsResult.ipv6List.isEmpty())) {
            List<InetAddress> addressList = new ArrayList<>();

            for (String address : dnsResult.ipv6List) {
                addressList.add(InetAddress.getByName(address));
            }

            for (String address : dnsResult.ipv4List) {
                addressList.add(InetAddress.getByName(address));
            }

            CopyOnWriteArrayList<RequestMetrics> hostListeners = listeners.get(hostname);
            if (hostListeners != null) {
                for (RequestMetrics listener : hostListeners) {
                    // Only listeners with no addresses and an UNKNOWN source are filled, so the
                    // first answer each one sees is kept and later lookups never overwrite it.
                    if (listener.addressList.isEmpty() && listener.dnsResultSource == DnsResult.Source.UNKNOWN) {
                        listener.dnsResultSource = dnsResult.source;
                        listener.addressList.addAll(dnsResult.ipv6List);
                        listener.addressList.addAll(dnsResult.ipv4List);
                    }
                }
            }

            return addressList;
        } else {
            return Dns.SYSTEM.lookup(hostname);
        }
    }
}
