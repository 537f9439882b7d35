/*
 * Plain holder of per-request settings in public fields; gzip, keep-alive and reporting start
 * true, debug false, the rest at Java defaults.
 */
package unnamed;

public class RequestParams2 {

  public String url;
  public int maxRetry;
  public long retryInterval;
  public boolean useGzip = true;
  public boolean useKeepAlive = true;
  public long connectTimeout;
  public long readTimeout;
  public long writeTimeout;
  public long maxSize;
  public boolean followRedirect;
  public boolean debug = false;
  public int concurrency;
  public long minDelay;
  public boolean useCache;
  public long cacheMaxAge;
  public long cacheTtl;
  public int threadCount;
  public boolean reportEnabled = true;
}
