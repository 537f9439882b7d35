/*
 * A singleton resolver that pairs a background HandlerThread, which receives the messages the
 * cache posts, with a thread pool that runs HTTP-DNS requests. lookup checks DnsCacheManager
 * first, then makes a synchronous HTTP-DNS query, then asks InetAddress. Cached and fetched
 * entries are marked active, so batchPreload can refresh them later. Every HTTP-DNS answer passes
 * through queryHttpDns, which stores the records, wakes the listeners waiting on those hosts and
 * marks the cache valid. handleMsg turns cache messages into invalidations, single-host refreshes
 * and batch preloads; refresh skips any host that already has a pending refresh.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.ttnet.TTNetInit;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Inet6Address;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The HTTP-DNS resolver: answers host lookups from its cache, else asks the HTTP-DNS server (the
 * "httpdns" host of the app's service domain map, {@code GET /q?host=a,b}), else the system
 * resolver. Records expire after their ttl; with the stale cache on, an expired record is still
 * served for the stale time while it is refreshed. Hosts in use are preloaded again periodically.
 */
public final class DnsManager implements WeakHandler.IHandler {
    private static final String TAG = "DnsManager";
    /**
     * Message codes read by handleMsg; MSG_PRELOAD and MSG_REFRESH are handled the same way.
     */
    private static final int MSG_STALE_OVER = 10;
    private static final int MSG_PRELOAD = 11;
    private static final int MSG_EXPIRED = 12;
    private static final int MSG_REFRESH = 13;
    private static final int MSG_BATCH = 20;
    /**
     * Used for both the connect timeout and the read timeout of each HTTP-DNS request.
     */
    private static final int TIMEOUT_MILLIS = 3000;
    private static volatile DnsManager sInstance;

    private final HandlerThread handlerThread;
    private final DnsCacheManager cacheManager;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Mutable settings handed out by their getters, so other code changes them in place. The
     * defaults are stale cache on, a 60 s stale time and a 120 s preload delay.
     */
    private final AtomicBoolean staleCacheEnabled = new AtomicBoolean(true);
    private final AtomicInteger staleTime = new AtomicInteger(60);
    private final AtomicInteger preloadDelay = new AtomicInteger(120);
    /**
     * Written from the handler thread and from pool threads, hence volatile.
     */
    private volatile DnsCacheEntry.RecordState recordState = DnsCacheEntry.RecordState.CACHE_UNSET;

    private DnsManager() {
        handlerThread = new HandlerThread("httpdns");
        handlerThread.start();
        // The handler runs on the httpdns thread's looper, so messages posted by the cache arrive
        // in handleMsg on that thread.
        cacheManager = new DnsCacheManager(new WeakHandler(handlerThread.getLooper(), this));
    }

    public static DnsManager getInstance() {
        if (sInstance == null) {
            synchronized (DnsManager.class) {
                if (sInstance == null) sInstance = new DnsManager();
            }
        }
        return sInstance;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    public AtomicBoolean getStaleCacheEnabled() {
        return staleCacheEnabled;
    }

    /** Seconds an expired record is still served while it is refreshed. */
    public AtomicInteger getStaleTime() {
        return staleTime;
    }

    /** Seconds between preloads of a host in use. */
    public AtomicInteger getPreloadDelay() {
        return preloadDelay;
    }

    /** Whether the HTTP-DNS server is asked before the system resolver (always, when one is set). */
    public boolean getHttpDnsPrefer() {
        return httpDnsServer() != null;
    }

    public void setRecordState(DnsCacheEntry.RecordState state) {
        recordState = state;
    }

    /** The addresses of {@code host}: cached, else from the HTTP-DNS server, else from the system. */
    public DnsResult lookup(String host) {
        // Counted on every call, whichever source finally answers.
        cacheManager.incrementRequestCount();
        DnsResult result = new DnsResult();
        DnsCacheEntry entry = cacheManager.getCachedRecord(host);
        if (entry != null) {
            // Example: for a record stored at t=0 with ttl 60, a lookup at 60001 ms is labelled
            // stale but still gets the cached addresses; only the source label changes.
            boolean expired = System.currentTimeMillis() - entry.getTimestamp() > entry.getTtl() * 1000L;
            result.source = expired ? DnsResult.Source.HTTPDNS_STALE_CACHE : DnsResult.Source.HTTPDNS_CACHE;
        } else {
            // A cache miss blocks the calling thread on a synchronous HTTP-DNS request. With no
            // server configured, the map is empty and the lookup falls through to the system
            // resolver.
            entry = queryHttpDns(Collections.singletonList(host)).get(host);
            result.source = DnsResult.Source.HTTPDNS_REQUEST;
        }
        if (entry != null) {
            result.ipv4List.addAll(entry.getIpv4List());
            result.ipv6List.addAll(entry.getIpv6List());
            // Cached and freshly fetched records are both marked active, so batchPreload will
            // resolve this host again.
            cacheManager.putActiveRecord(host, entry);
            return result;
        }
        // Reached when neither the cache nor HTTP-DNS gave a record; the system's answers are not
        // cached here.
        result.source = DnsResult.Source.LOCALDNS_REQUEST;
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                (address instanceof Inet6Address ? result.ipv6List : result.ipv4List).add(address.getHostAddress());
            }
        } catch (Exception e) {
            Logger.d(TAG, "local dns failed for " + host + ": " + e);
        }
        return result;
    }

    /** Resolves these hosts in one HTTP-DNS request, in the background. */
    public void preloadHosts(final List<String> hosts) {
        // Copied so that later changes to the caller's list do not alter the query or the cleanup
        // loop.
        final List<String> copy = new ArrayList<>(hosts);
        Future<Void> future = executor.submit(() -> {
            queryHttpDns(copy);
            for (String host : copy) {
                cacheManager.removeBatchFuture(host);
                cacheManager.removePendingHost(host);
            }
            return null;
        });
        // Every host in the batch maps to the same future, so one request serves them all.
        for (String host : copy) cacheManager.putBatchFuture(host, future);
    }

    /** Resolves again every host in use, e.g. after the network changed. */
    public void batchPreload() {
        List<String> hosts = cacheManager.getActiveHosts();
        // With no active hosts, no request is made and the batch count is left unchanged.
        if (hosts.isEmpty()) return;
        cacheManager.incrementBatchCount();
        preloadHosts(hosts);
    }

    private void refresh(final String host) {
        // At most one refresh per host is kept pending; a refresh asked for while another is
        // pending is dropped.
        if (cacheManager.hasPreloadFuture(host)) return;
        cacheManager.putPreloadFuture(host, executor.submit(() -> {
            queryHttpDns(Collections.singletonList(host));
            cacheManager.removePreloadFuture(host);
            return null;
        }));
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages carry their host, if any, in the data bundle under dnsrecord_host; MSG_BATCH
        // does not need one.
        String host = msg.getData() == null ? null : msg.getData().getString("dnsrecord_host");
        switch (msg.what) {
            case MSG_STALE_OVER:
                // The stale window is over, so the cache is told to drop this host.
                if (host != null) cacheManager.invalidateHost(host);
                break;
            case MSG_EXPIRED:
                // An expired record moves the state to stale-expired before the refresh; a
                // successful queryHttpDns sets it back to valid.
                setRecordState(DnsCacheEntry.RecordState.CACHE_STALE_EXPIRED);
                if (host != null) refresh(host);
                break;
            case MSG_REFRESH:
            case MSG_PRELOAD:
                if (host != null) refresh(host);
                break;
            case MSG_BATCH:
                // The batch count is reset first; batchPreload then increments it again if there
                // are active hosts.
                cacheManager.resetBatchCount();
                batchPreload();
                break;
            default:
                break;
        }
    }

    /** Asks the HTTP-DNS server; stores and returns the records it gave, by host (empty on failure). */
    Map<String, DnsCacheEntry> queryHttpDns(List<String> hosts) {
        Map<String, DnsCacheEntry> records = new java.util.HashMap<>();
        String server = httpDnsServer();
        // With no configured server or no hosts, an empty map is returned without touching the
        // network.
        if (server == null || hosts.isEmpty()) return records;
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            // Hosts are joined with commas before encoding, so the hosts a and b are sent as a%2Cb
            // in the query.
            for (String host : hosts) query.append(query.length() == 0 ? "" : ",").append(host);
            URL url = new URL("http://" + server + "/q?host=" + URLEncoder.encode(query.toString(), "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A non-200 status gives an empty map and leaves the record state unchanged.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return records;
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), "UTF-8");
            }
            JSONArray data = new JSONObject(body).optJSONArray("data");
            // A reply without a data array still counts as a success: nothing is stored, but the
            // state becomes valid.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String host = item.getString("host");
                DnsCacheEntry entry = new DnsCacheEntry(host, System.currentTimeMillis(),
                        strings(item.optJSONArray("ips")), strings(item.optJSONArray("ipv6")), item.optInt("ttl", 60));
                // Entries with no address at all are skipped, so they are neither cached nor
                // passed to listeners.
                if (entry.getIpv4List().isEmpty() && entry.getIpv6List().isEmpty()) continue;
                cacheManager.storeRecord(host, entry);
                records.put(host, entry);
                notifyListeners(host, entry);
            }
            setRecordState(DnsCacheEntry.RecordState.CACHE_VALID);
        } catch (Exception e) {
            Logger.d(TAG, "httpdns request failed: " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
        return records;
    }

    /** Hands the new record to every listener waiting for this host, once. */
    private void notifyListeners(String host, DnsCacheEntry entry) {
        java.util.Set<HostListener> waiting = cacheManager.getListeners(host);
        if (waiting == null) return;
        // Iterates over a copy, because each listener is removed from the cache's set during the
        // loop.
        for (HostListener listener : new ArrayList<>(waiting)) {
            cacheManager.removeListener(listener);
            listener.onResolved(entry);
        }
    }

    private static String httpDnsServer() {
        try {
            // Read on every call, so a changed domain map takes effect at the next query.
            Map<String, String> domains = TTNetInit.getTTNetDepend().getTTNetServiceDomainMap();
            return domains == null ? null : domains.get("httpdns");
        } catch (IllegalStateException notInitialized) {
            return null;
        }
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        // Each element is kept in its string form; a null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optString(i));
        return list;
    }
}
