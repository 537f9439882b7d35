/*
 * Singleton store for results fetched ahead of time, keyed by URL: head information and open
 * connections. A take removes the entry first, so each cached result is handed out at most once.
 * The entry is returned only if its request headers match the caller's, any running fetch has
 * ended, and it is fresh and valid. Anything else is disconnected or aborted and null is returned.
 */
package unnamed;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 包含一个预连接请求的结果，在这里缓存待使用的数据
 */
public class PreconnectCache {

  /**
   * Each map is its own lock; the connection map is a LinkedHashMap, which keeps insertion order.
   */
  private final Map<String, CachedHead> headCache = new HashMap<>();
  private final Map<String, CachedConnection> connectionCache = new LinkedHashMap<>(3);
  /**
   * Defaults to 3; PreconnectConfig sets it from the global settings.
   */
  protected int maxCacheSize = 3;

  void setMaxCacheSize(int maxCacheSize) {
    this.maxCacheSize = maxCacheSize;
  }

  public CachedHead takeCachedHead(String url,List<HttpHeader> headers ) {
    CachedHead old;
    synchronized (headCache) {
      // Removing under the lock means two callers for the same URL cannot both get this entry.
      old = headCache.remove(url);
    }
    if (old != null ) {
      if  (IoUtils2.headersEqual(old.getHeaders(),headers)) {
        //防止Head请求尚未完成
        try {
          // An interrupt is only logged; the freshness and validity checks still decide.
          old.awaitHead();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        if (old.isFresh() && old.isValid()) {
          return old;
        }
      }
      //只接受 2xx的请求
      try {
        // The entry is out of the map and will not be handed out, so its connection is released
        // here.
        old.disconnect();
      } catch (Throwable ignore) {
      }
    }
    return null;
  }

  public CachedConnection takeCachedConnection(String url,List<HttpHeader> headers) {
    CachedConnection old;
    synchronized (connectionCache) {
      old = connectionCache.remove(url);
    }
    if (old != null) {
      if (IoUtils2.headersEqual(old.getHeaders(),headers)) {
        //防止Head请求尚未完成
        try {
          // Same wait as for heads: a connection still being fetched cannot yet report a response
          // code.
          old.awaitHead();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        if (old.isFresh() && old.isValid()) {
          return old;
        }
      }
      //只接受 2xx的请求
      try {
        // Connections are aborted rather than disconnected, releasing their response stream.
        old.abort();
      } catch (Throwable ignore) {
      }
    }
    return null;
  }

  private static final class InstanceHolder {
    private static final PreconnectCache INSTANCE = new PreconnectCache();
  }
  public static PreconnectCache getInstance()
  {
    return InstanceHolder.INSTANCE;
  }
  private PreconnectCache(){}


}
