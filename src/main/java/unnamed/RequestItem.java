/*
 * A mutable record for one request: its URL and typed parameters, plus public fields for outcome,
 * cancellation, timings and byte counts. Instances come from create(), which goes through a
 * replaceable static Factory so another subclass can be supplied. setFactory ignores null, so a
 * factory is always present.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RequestItem<T extends RequestParams2> {
  /**
   * The default factory builds a plain RequestItem; the raw type leaves payload's type unchecked.
   */
  private static Factory factory =
      new Factory() {
        @Override
        public RequestItem create() {
          return new RequestItem();
        }
      };
  public String url;
  public T payload;
  public int priority = -1;
  public int type = -1;
  public String tag = "";
  public boolean fromCache = false;
  public boolean success = false;
  public long lastSeq = -1;
  public boolean finished = false;
  /**
   * The AtomicBoolean starts false and lets any thread set it without locking; volatile covers the
   * reference itself.
   */
  public volatile AtomicBoolean canceled = new AtomicBoolean(false);
  public String errorMessage = "";
  public long startTime;
  public long endTime;
  public long finishTime;
  public long timeout;
  public long connectTime;
  public long readTime;
  public int statusCode;
  public long writeTime;
  public long sslTime;
  public long dnsTime;
  public long duration;
  public long waitTime;
  public long contentLength;
  public boolean cacheable;
  public long receivedBytes;
  public long bytesSent;
  public long maxAge;
  public long expires;
  public long lastModified;
  public long etagTime;
  public String contentType;
  public String contentEncoding;
  public String host;
  public long retryCount;
  public long retryDelay;
  public long totalBytes;
  public JSONObject extras;

  /**
   * Delegates to whatever factory setFactory last installed.
   */
  public static RequestItem create() {
    return factory.create();
  }

  public static void setFactory(Factory f) {
    if (f != null) factory = f;
  }

  public interface Factory {
    RequestItem create();
  }
}
