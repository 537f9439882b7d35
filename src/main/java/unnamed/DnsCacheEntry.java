/*
 * Holds one host's IPv4 and IPv6 lists with their timestamp and TTL, and posts delayed messages
 * carrying this entry as obj and its host in the data bundle to a WeakHandler on the DnsManager
 * handler thread. Each schedule method pairs with a cancel method: scheduleStale with
 * cancelExpiry, scheduleRefresh with cancelRefresh, and schedulePreload with cancelPreload.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;

import java.util.List;

public class DnsCacheEntry {
    private static final String TAG = "jb";

    private String host;
    private long timestamp;
    private List<String> ipv4List;
    private List<String> ipv6List;
    private long ttl;
    /**
     * Each entry builds its own handler from the DnsManager singleton's handler thread looper, so
     * that thread must be obtainable before any entry is constructed.
     */
    private final WeakHandler handler;

    public enum RecordState {
        CACHE_UNSET, CACHE_VALID, CACHE_STALE_BOTH, CACHE_STALE_NETCHANGED, CACHE_STALE_EXPIRED,
        PRELOAD_BATCH,
        REFRESH_BATCH
    }

    public DnsCacheEntry(String host, long timestamp, List<String> ipv4List, List<String> ipv6List,
                  int ttl) {
        this.host = host;
        this.timestamp = timestamp;
        this.ipv4List = ipv4List;
        this.ipv6List = ipv6List;
        this.ttl = ttl;
        handler = new WeakHandler(DnsManager.getInstance().getHandlerThread().getLooper(), DnsManager.getInstance());
    }

    /**
     * Puts the host under "dnsrecord_host", so a receiver can read the host without casting obj.
     */
    private void attachHost(Message msg) {
        Bundle bundle = new Bundle();
        bundle.putString("dnsrecord_host", host);
        msg.setData(bundle);
    }

    /**
     * TTL is in seconds. With ttl 60 and a stale time of 30, code 12 fires at 60000 ms and code 10
     * at 90000 ms. The stale time is read only once, here, so changing it later does not move
     * messages that are already posted.
     */
    public void scheduleStale() {
        Message expiredMsg = Message.obtain();
        expiredMsg.obj = this;
        expiredMsg.what = 12;
        attachHost(expiredMsg);
        handler.sendMessageDelayed(expiredMsg, ttl * 1000L);

        Message staleMsg = Message.obtain();
        staleMsg.obj = this;
        staleMsg.what = 10;
        attachHost(staleMsg);
        handler.sendMessageDelayed(staleMsg, ttl * 1000L + DnsManager.getInstance().getStaleTime().get() * 1000L);
    }

    public void scheduleRefresh() {
        Message refreshMsg = Message.obtain();
        refreshMsg.obj = this;
        refreshMsg.what = 13;
        attachHost(refreshMsg);
        handler.sendMessageDelayed(refreshMsg, ttl * 1000L);
    }

    public void cancelRefresh() {
        handler.removeMessages(13);
    }

    /**
     * Removes both codes that scheduleStale posts, so this is its matching cancel.
     */
    public void cancelExpiry() {
        handler.removeMessages(10);
        handler.removeMessages(12);
    }

    public void schedulePreload() {
        Message preloadMsg = Message.obtain();
        preloadMsg.obj = this;
        preloadMsg.what = 11;
        attachHost(preloadMsg);
        handler.sendMessageDelayed(preloadMsg, DnsManager.getInstance().getPreloadDelay().get() * 1000L);
    }

    public void cancelPreload() {
        handler.removeMessages(11);
    }

    public long getTimestamp() {
        return timestamp;
    }


    public long getTtl() {
        return ttl;
    }

    public List<String> getIpv6List() {
        return ipv6List;
    }

    public List<String> getIpv4List() {
        return ipv4List;
    }
}
