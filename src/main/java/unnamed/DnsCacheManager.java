/*
 * Keeps the host record cache and its timers, per-host preload records, outstanding preload and
 * batch futures, listener sets and a set of hosts waiting to be preloaded. Replacing or dropping a
 * record cancels the old entry's timers before anything else, choosing stale/expiry or refresh
 * timers by DnsManager's stale-cache flag. A change of network type clears the cache and the
 * preload records and, unless there is now no network, marks the record state as net-changed and
 * starts a batch preload. The handler passed in receives the delayed batch message.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class DnsCacheManager {
    private static final String TAG = "je";
    private final Handler handler;
    /**
     * Every access in this class first locks the cache's backing map from getMap().
     */
    private LruCache2<String, DnsCacheEntry> hostRecordCache = new LruCache2<>(100);
    /**
     * Records whose preload message (code 11) is pending. putActiveRecord cancels the previous
     * entry's preload before it schedules the new one.
     */
    private ConcurrentMap<String, DnsCacheEntry> activeRecords = new ConcurrentHashMap<>();
    private ConcurrentMap<String, Future<Void>> preloadFutures = new ConcurrentHashMap<>();
    private ConcurrentMap<String, Future<Void>> batchFutures = new ConcurrentHashMap<>();
    /**
     * These skip-list sets order listeners by natural ordering, so HostListener must be
     * Comparable, and two listeners that compare equal count as one.
     */
    private ConcurrentMap<String, ConcurrentSkipListSet<HostListener>> listeners = new ConcurrentHashMap<>();
    private ConcurrentMap<String, ConcurrentSkipListSet<HostListener>> refreshListeners = new ConcurrentHashMap<>();
    private ConcurrentSkipListSet<String> pendingHosts = new ConcurrentSkipListSet<>();
    private AtomicInteger requestCount = new AtomicInteger(0);
    private AtomicInteger batchCount = new AtomicInteger(0);
    /**
     * Starts at NONE, so the first check on a connected device counts as a change.
     */
    private NetworkUtils.NetworkType networkType = NetworkUtils.NetworkType.NONE;

    private final long batchDelayMs = 180000L;
    private final int batchThreshold = 10;

    public DnsCacheManager(Handler handler) {
        this.handler = handler;
    }

    AtomicInteger getRequestCount() {
        return requestCount;
    }

    public void handleNetworkChange(Context context) {
        NetworkUtils.NetworkType currentNetwork = NetworkUtils.getNetworkType(context);
        if (currentNetwork != networkType) {
            Logger.d(TAG, "network changed, clear cache and re-batch-preload preload hosts, current net type is " + currentNetwork);
            // Cancels with the current stale-cache flag, the same choice storeRecord made when it
            // scheduled the timers. Clearing comes after, so no record leaves while its messages
            // can still fire.
            synchronized (hostRecordCache.getMap()) {
                for (Map.Entry<String, DnsCacheEntry> entry : hostRecordCache.getMap().entrySet()) {
                    if (null != entry) {
                        if (DnsManager.getInstance().getStaleCacheEnabled().get()) {
                            entry.getValue().cancelExpiry();
                        } else {
                            entry.getValue().cancelRefresh();
                        }
                    }
                }
                hostRecordCache.clear();
            }
            for (Map.Entry<String, DnsCacheEntry> entry : activeRecords.entrySet()) {
                if (null != entry) {
                    entry.getValue().cancelPreload();
                }
            }
            activeRecords.clear();
            // Losing the network still clears everything, but it skips the state change and the
            // re-preload.
            if (currentNetwork != NetworkUtils.NetworkType.NONE) {
                DnsManager.getInstance().setRecordState(DnsCacheEntry.RecordState.CACHE_STALE_NETCHANGED);
                DnsManager.getInstance().batchPreload();
            }
        }
        networkType = currentNetwork;
    }

    /**
     * Does nothing for hosts that are not cached. Otherwise it cancels the entry's timers first,
     * so no message fires for a record that is gone.
     */
    public void invalidateHost(String host) {
        DnsCacheEntry entry = getCachedRecord(host);
        if (null != entry) {
            if (DnsManager.getInstance().getStaleCacheEnabled().get()) {
                entry.cancelExpiry();
            } else {
                entry.cancelRefresh();
            }
            synchronized (hostRecordCache.getMap()) {
                hostRecordCache.remove(host);
            }
        }
    }


    public void putPreloadFuture(String host, Future<Void> future) {
        preloadFutures.put(host, future);
    }

    /**
     * The old entry's timers are cancelled before the new entry is scheduled and stored, so the
     * replaced record sends no more messages.
     */
    public void storeRecord(String host, DnsCacheEntry entry) {
        DnsCacheEntry oldEntry = getCachedRecord(host);
        if (null != oldEntry) {
            if (DnsManager.getInstance().getStaleCacheEnabled().get()) {
                oldEntry.cancelExpiry();
            } else {
                oldEntry.cancelRefresh();
            }
        }

        if (DnsManager.getInstance().getStaleCacheEnabled().get()) {
            entry.scheduleStale();
        } else {
            entry.scheduleRefresh();
        }
        synchronized (hostRecordCache.getMap()) {
            hostRecordCache.put(host, entry);
        }
    }

    /**
     * Synchronized with removeListener: without it, a set emptied and dropped there could swallow
     * a listener added here at the same moment.
     */
    public synchronized void addListener(String host, HostListener listener) {
        if (listeners.containsKey(host)) {
            listeners.get(host).add(listener);
        } else {
            ConcurrentSkipListSet<HostListener> list = new ConcurrentSkipListSet<>();
            list.add(listener);
            listeners.put(host, list);
        }
    }

    public boolean hasListener(HostListener callback) {
        if (listeners.containsKey(callback.getHost())) {
            ConcurrentSkipListSet<HostListener> callbacks = listeners.get(callback.getHost());
            return callbacks.contains(callback);
        }
        return false;
    }

    public DnsCacheEntry getCachedRecord(String host) {
        synchronized (hostRecordCache.getMap()) {
            return hostRecordCache.get(host);

        }
    }

    void incrementRequestCount() {
        requestCount.getAndIncrement();
    }

    public void putBatchFuture(String host, Future<Void> future) {
        batchFutures.put(host, future);
    }

    public void putActiveRecord(String host, DnsCacheEntry entry) {
        DnsCacheEntry oldEntry = getActiveRecord(host);
        if (null != oldEntry) {
            oldEntry.cancelPreload();
        }
        entry.schedulePreload();
        activeRecords.put(host, entry);
    }

    /**
     * Drops the host key once its set is empty, so hasListeners(host) stays true only while a
     * listener is registered.
     */
    public synchronized void removeListener(HostListener listener) {
        String host = listener.getHost();
        if (listeners.containsKey(host)) {
            listeners.get(host).remove(listener);
            if (listeners.get(host).isEmpty()) {
                listeners.remove(host);
            }
        }
    }

    public DnsCacheEntry getActiveRecord(String host) {
        if (activeRecords.containsKey(host)) {
            return activeRecords.get(host);
        }
        return null;
    }

    /**
     * Example: the first call raises the count to 1 and posts nothing. The second call, and every
     * call after it, posts code 20 to the constructor's handler 180000 ms later. resetBatchCount
     * returns to the first-call behaviour.
     */
    void incrementBatchCount() {
        batchCount.getAndIncrement();
        // From the second batch on, the next one is scheduled after a delay
        if (batchCount.get() >= 2) {
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = this;
            handler.sendMessageDelayed(msg, batchDelayMs);
        }
    }

    public void removeRefreshListener(HostListener listener) {
        String host = listener.getHost();
        if (refreshListeners.containsKey(host)) {
            refreshListeners.get(host).remove(listener);
            if (refreshListeners.get(host).isEmpty()) {
                refreshListeners.remove(host);
            }
        }
    }

    AtomicInteger getBatchCount() {
        return batchCount;
    }

    /**
     * Cancels the preload message before removing the record, so it cannot fire for a record that
     * is no longer tracked.
     */
    public void removeActiveRecord(String host) {
        DnsCacheEntry entry = getActiveRecord(host);
        if (null != entry) {
            entry.cancelPreload();
            activeRecords.remove(host);
        }
    }

    public boolean hasRefreshListener(HostListener callback) {
        if (refreshListeners.containsKey(callback.getHost())) {
            ConcurrentSkipListSet<HostListener> callbacks = refreshListeners.get(callback.getHost());
            return callbacks.contains(callback);
        }

        return false;
    }

    void resetBatchCount() {
        batchCount.set(0);
    }

    public boolean hasPreloadFuture(String host) {
        return preloadFutures.containsKey(host);
    }

    public void removePreloadFuture(String host) {
        preloadFutures.remove(host);
    }

    public Future<Void> getPreloadFuture(String host) {
        if (preloadFutures.containsKey(host)) {
            return preloadFutures.get(host);
        }
        return null;
    }

    public void removeBatchFuture(String host) {
        batchFutures.remove(host);
    }

    public Future<Void> getBatchFuture(String host) {
        if (batchFutures.containsKey(host)) {
            return batchFutures.get(host);
        }
        return null;
    }

    public boolean hasBatchFuture(String host) {
        return batchFutures.containsKey(host);
    }

    public ConcurrentSkipListSet<HostListener> getListeners(String host) {
        return listeners.get(host);
    }

    public boolean hasListeners(String host) {
        return listeners.containsKey(host);
    }

    public boolean hasRefreshListeners(String host) {
        return refreshListeners.containsKey(host);
    }

    public ConcurrentSkipListSet<HostListener> getRefreshListeners(String host) {
        return refreshListeners.get(host);
    }

    /**
     * Once 10 or more hosts are pending, a snapshot of all of them goes to
     * DnsManager.preloadHosts. With 9 pending, adding a 10th sends those 10. The set is not
     * cleared here; hosts leave only through removePendingHost.
     */
    public void addPendingHost(String host) {
        pendingHosts.add(host);
        if (pendingHosts.size() >= batchThreshold) {
            List<String> preloadHosts = new ArrayList<>();
            preloadHosts.addAll(pendingHosts);
            DnsManager.getInstance().preloadHosts(preloadHosts);
        }
    }

    public void removePendingHost(String host) {
        if (pendingHosts.contains(host)) {
            pendingHosts.remove(host);
        }
    }

    /**
     * Returns a copy, so callers can iterate over it while records are added or removed.
     */
    public List<String> getActiveHosts() {
        return new ArrayList<>(activeRecords.keySet());
    }
}
