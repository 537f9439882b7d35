/*
 * Holds what an earlier request learned: status code, header map, a validity flag and its fetch
 * time. Header lookup uses the stored map first and asks the delegate only when no map is set.
 * awaitHead blocks once on lock while a fetch is running and the map is still unset. Freshness
 * uses PreconnectConfig.headInfoOutdateTime.
 */
package unnamed;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CachedHead implements Connection {
  private Connection delegate;

  private Map<String, String> headerMap;
  private int statusCode;

  private boolean headValid;
  protected Object lock;
  private long fetchTime;
  private boolean fetching;
  protected List<HttpHeader> headers;

  public void awaitHead() throws InterruptedException {
    synchronized (lock) {
      // One wait only; it returns after a single wake-up even if headerMap is still null.
      if (fetching && headerMap == null) {
        lock.wait();
      }
    }
  }

  @Override public String getHeader(String name) {
    if (headerMap != null) {
      return headerMap.get(name);
    }
    Connection delegate = this.delegate;
    if (delegate != null) {
      return delegate.getHeader(name);
    }
    return null;
  }

  @Override public int getResponseCode() throws IOException {
    // Returns the stored code without contacting the delegate.
    return statusCode;
  }

  @Override public void disconnect() {
    Connection delegate = this.delegate;
    if (delegate != null) {
      delegate.disconnect();
    }
  }

  public boolean isValid() {
    return headValid;
  }

  /**
   * @return {@code true} if the Head is not out-date
   */
  public boolean isFresh() {
    // Same age test as CachedConnection.isFresh but with its own setting, also 300000 ms by
    // default.
    return System.currentTimeMillis() - fetchTime < PreconnectConfig.headInfoOutdateTime;
  }

  public List<HttpHeader> getHeaders() {
    return headers;
  }

  /**
   * Six response header names: length, range, transfer encoding, accepted ranges, entity tag and
   * disposition.
   */
  private final static ArrayList<String> HEADERS_TO_KEEP = new ArrayList<>(6);
  static {
    HEADERS_TO_KEEP.add("Content-Length");
    HEADERS_TO_KEEP.add("Content-Range");
    HEADERS_TO_KEEP.add("Transfer-Encoding");
    HEADERS_TO_KEEP.add("Accept-Ranges");
    HEADERS_TO_KEEP.add("Etag");
    HEADERS_TO_KEEP.add("Content-Disposition");
  }
}
