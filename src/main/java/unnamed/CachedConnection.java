/*
 * Wraps a StreamConnection delegate and its InputStream. Connection calls go to the delegate when
 * present and otherwise fall back to null, 0 or nothing. awaitHead blocks once on lock while a
 * fetch is running and the delegate is still unset. The connection counts as usable only when the
 * delegate returns a 2xx code and its age is under PreconnectConfig.connectionOutdateTime.
 */
package unnamed;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Prefetched connection
 *
 */
public class CachedConnection implements StreamConnection {
  private StreamConnection delegate;

  private  InputStream stream;

  protected Object lock;
  private long fetchTime;
  private boolean fetching;
  private List<HttpHeader> headers;

  /**
   * A single wait, not a loop, so it can return with the delegate still null; callers then rely on
   * isValid.
   */
  public void awaitHead() throws InterruptedException {
    synchronized (lock) {
      if (fetching && delegate == null) {
        lock.wait();
      }
    }
  }

  @Override public InputStream getInputStream() throws IOException {
    return stream!=null?stream: null;
  }

  @Override public void abort() {
    // Reads the field once into a local so a concurrent change cannot null it between the check
    // and the call.
    StreamConnection delegate = this.delegate;
    if (delegate != null) {
      delegate.abort();
    }
  }

  @Override public String getHeader(String key) {
    StreamConnection delegate = this.delegate;
    if (delegate != null) {
      return delegate.getHeader(key);
    }
    return null;
  }

  @Override public int getResponseCode() throws IOException {
    StreamConnection delegate = this.delegate;
    if (delegate != null) {
      return delegate.getResponseCode();
    }
    // 0 without a delegate, which isSuccessCode rejects.
    return 0;
  }

  public List<HttpHeader> getHeaders() {
    return  headers;
  }

  @Override public void disconnect() {
    StreamConnection delegate = this.delegate;
    if (delegate != null) {
      delegate.disconnect();
    }
  }

  public boolean isValid() {
    try  {
      // An IOException while reading the code counts as invalid rather than propagating.
      return delegate != null && isSuccessCode(delegate.getResponseCode());
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * @return {@code true} if the connection is not out-date
   */
  public boolean isFresh() {
    // With the default of 300000 ms, a connection fetched 200000 ms ago is fresh and one fetched
    // 300000 ms ago is not.
    return System.currentTimeMillis() - fetchTime < PreconnectConfig.connectionOutdateTime;
  }

  /**
   * @param code HTTP response code
   * @return {@code true} if this is a successful request
   */
  public boolean isSuccessCode(int code) {
    // For example 206 passes, while 199 and 304 fail.
    return code >= 200 && code < 300;
  }
}
