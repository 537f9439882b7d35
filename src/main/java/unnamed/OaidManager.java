/*
 * Keeps a process-wide, lazily created manager that fetches a device OAID once in the background,
 * caches it, and hands it out as a single id or as a map. startInit submits initOaid to a worker
 * thread only on its first call. initOaid loads the stored result, rebuilds it from the provider
 * chosen at construction, saves it and places it in oaidModel, then builds installCheckTask to
 * publish the id to the listener once preferences show the install flow has started. getOaidMap
 * waits up to a timeout for the background result and records stats. The listener and install
 * config should be set before that check runs, or triggerInstallCheck called afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.Logger2;
import com.bytedance.bdinstall.OaidProvider;
import com.bytedance.bdinstall.ThreadHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class OaidManager {

  private final Context appContext;
  private final IdProvider2 provider;
  /**
   * Fixed at construction from the provider; when it is false, getOaidMap returns null without
   * waiting.
   */
  private final boolean supported;
  /**
   * Guards startInit so the background fetch is submitted at most once per instance.
   */
  private final AtomicBoolean started = new AtomicBoolean(false);
  /**
   * Set by startInit; getOaidMap waits on it when no cached result exists yet.
   */
  private Future<DeviceIdResult> fetchFuture;
  private EventBus listener;
  /**
   * Holds the latest known result, first the stored copy and then the freshly built one. The
   * getters read it without waiting.
   */
  private DeviceIdResult oaidModel;
  /**
   * Non-null from initOaid's finally block until the first run that sees the install-started flag;
   * runInstallCheck executes it.
   */
  private Runnable installCheckTask;
  private InstallConfig installConfig;
  private final OaidStore store;

  private static volatile OaidManager instance;

  /**
   * Keeps the application context, so the long-lived singleton does not hold on to a caller's
   * Activity. When the factory returns no provider, supported is false and buildModel always
   * yields null.
   */
  private OaidManager(Context context) {
    appContext = context.getApplicationContext();
    provider = IdProviderFactory.create(context);
    if (provider != null) {
      supported = provider.isSupported(context);
    } else {
      supported = false;
    }
    store = new OaidStore(appContext);
  }

  /**
   * Returns null when there is no provider or the provider returns no ids. Otherwise it reuses the
   * stored requestId, or a new random UUID when that is absent or empty, and increments the stored
   * query count. A stored count of 3 gives 4, a stored null count gives 1, and with no stored
   * result the -1 sentinel is raised to 1. The cost value is the elapsed milliseconds since the
   * start of this method, which covers the provider query.
   */
  private DeviceIdResult buildModel(Context ctx, DeviceIdResult oaidFetch) {
    long t = SystemClock.elapsedRealtime();
    DeviceIdResult result = null;
    if (provider != null) {
      IdProvider2.IdInfo idInfo = provider.getIds(ctx);
      if (idInfo != null) {
        String id = null;
        int queryTimes = -1;
        if (oaidFetch != null) {
          id = oaidFetch.requestId;
          queryTimes = oaidFetch.queryTimes != null ? oaidFetch.queryTimes : 0;
          queryTimes++;
        }
        if (TextUtils.isEmpty(id)) {
          id = UUID.randomUUID().toString();
        }
        if (queryTimes <= 0) {
          queryTimes = 1;
        }
        long cost = SystemClock.elapsedRealtime() - t;

        long version = 0L;
        // Only this provider's IdInfo subtype carries a version; results from every other provider
        // keep 0.
        if (idInfo instanceof HuaweiOaidProvider.IdInfo) {
          version = ((HuaweiOaidProvider.IdInfo) idInfo).version;
        }
        result = new DeviceIdResult(
          idInfo.oaid,
          id,
          idInfo.limitTracking,
          cost,
          System.currentTimeMillis(),
          queryTimes,
          version);
      }
    }
    return result;
  }

  /**
   * Uses double-checked locking on the volatile field. Only the context passed on the first call
   * is used, and later contexts are ignored.
   */
  public static OaidManager getInstance(Context context) {
    if (instance == null) {
      synchronized (OaidManager.class) {
        if (instance == null) {
          instance = new OaidManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * Skips the put when either the key or the value is null, so no null entries are added.
   */
  static <K, V> void putIfNotNull(Map<K, V> map, K key, V value) {
    if (key != null && value != null) {
      map.put(key, value);
    }
  }

  /**
   * An empty key or a null value is dropped silently. A JSONException, for example from a
   * non-finite double, is printed and the field is left out.
   */
  static void putJsonSafely(JSONObject jsonObject, String key, Object value){
    if(TextUtils.isEmpty(key) || (value == null)){
      return;
    }
    try {
      jsonObject.put(key, value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Any exception, including the NameNotFoundException thrown for an unknown package, yields
   * false.
   */
  static boolean isPackageInstalled(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    boolean result = false;
    try {
      PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
      if (pkgInfo != null) {
        result = true;
      }
    } catch (Throwable e) {
      // ignore
    }
    return result;
  }

  /**
   * Runs on the worker thread. The stored result goes into oaidModel before the provider is
   * queried, so getters can serve it early; a fresh result then replaces it and is persisted. The
   * StartupTimer marks around buildModel bracket the provider call, and getOaidMap later reports
   * that span as a duration. The finally block builds and runs the install check even if loading
   * or building throws.
   */
  private DeviceIdResult initOaid() {
    Logger2.info("Oaid#initOaid");
    DeviceIdResult result = null;
    StartupTimer.markActivityCreate();
    try {
      Logger2.info("Oaid#initOaid exec");
      final Context ctx = appContext;
      DeviceIdResult oaidFetch = store.loadOaid();
      Logger2.info("Oaid#initOaid fetch=" + oaidFetch);
      if (oaidFetch != null) {
        this.oaidModel = oaidFetch;
      }
      StartupTimer.markContentLoad();
      DeviceIdResult oaidModel = buildModel(ctx, oaidFetch);
      StartupTimer.markActivityResume();
      if (oaidModel != null) {
        store.saveOaid(oaidModel);
      }
      if (oaidModel != null) {
        this.oaidModel = oaidModel;
      }
      result = oaidModel;
      Logger2.info("Oaid#initOaid oaidModel=" + oaidModel);
    } finally {
      StartupTimer.markFirstFrame();

      // Publishes the OAID once the install flow has started; otherwise stays pending
      installCheckTask = new Runnable() {
        @Override
        public void run() {
          SharedPreferences sp = PreferencesHelper.getPreferences(appContext, installConfig);
          boolean installStarted = sp.getBoolean("_install_started_v2", false);
          if (installStarted) {
            String oaidId = null;
            if (oaidModel != null) {
              oaidId = oaidModel.id;
            }
            if (listener != null) {
              listener.publish(new ConfigWrapper(new OaidProvider.OaidInfo(oaidId, supported)));
            }
            installCheckTask = null; // clear
          }
        }
      };
      // Runs the check once now. If the install-started flag is not yet set, the task stays
      // pending until triggerInstallCheck runs it.
      runInstallCheck();
    }
    return result;
  }

  /**
   * Synchronized so the task runs on one thread at a time. It copies the field into a local first
   * because the task sets the field to null while running.
   */
  private synchronized void runInstallCheck() {
    Runnable task = installCheckTask;
    if (task != null) {
      task.run();
    }
  }

  /**
   * Returns null when unsupported. It uses the cached result when present; otherwise it blocks on
   * the background fetch for up to timeoutMills, plus 100 ms for the slow provider, so 200 becomes
   * 300. A timeout or failure is printed and the cache is read again. When a result exists and a
   * config is set, the app's stats event is filled in before the report goes out.
   */
  public Map<String, String> getOaidMap(long timeoutMills) {
    Map<String, String> apiMap = null;

    if (!supported) {
      return null;
    }

    startInit();
    DeviceIdResult oaidFetch = this.oaidModel;
    if (oaidFetch == null) {
      long startTime = SystemClock.elapsedRealtime();
      try {
        // this provider gets a little more time
        if (provider instanceof SlowIdProvider) {
          timeoutMills = timeoutMills + 100;
        }
        Logger2.verbose("Oaid#getOaid timeoutMills=" + timeoutMills);
        oaidFetch = fetchFuture.get(timeoutMills, TimeUnit.MILLISECONDS);
      } catch (Throwable t) {
        t.printStackTrace();
      } finally {
        long endTime = SystemClock.elapsedRealtime();
        long dt = endTime - startTime;
        Logger2.info("Oaid#getOaid  took " + dt + " ms");
      }
    }
    if (oaidFetch == null) {
      oaidFetch = this.oaidModel;
    }
    if (oaidFetch != null) {
      apiMap = oaidFetch.toMap();
      if (installConfig != null) {
        TypedEvent record = StatsManager.getInstance().getEvent(installConfig.getAppId());
        if (record != null) {
          // trackLimited is a Boolean, so null counts as not limited and sets flag 0.
          if (oaidFetch.trackLimited != null && oaidFetch.trackLimited) {
            record.setFlag(1);
          } else {
            record.setFlag(0);
          }
          // State is 1 when an id is present and 0 when it is null or empty. The duration is the
          // time between the two StartupTimer marks set around buildModel in initOaid.
          record.setState(TextUtils.isEmpty(oaidFetch.id) ? 0 : 1);
          record.setType(1);
          record.setDuration(StartupTimer.getActivityResumeTime() - StartupTimer.getContentLoadTime());
        }
      }
    }
    // The report is sent whenever a config is set, even when no result was found.
    if (installConfig != null) {
      StatsManager.report(installConfig);
    }
    Logger2.verbose("Oaid#getOaid return apiMap=" + apiMap);
    return apiMap;
  }

  /**
   * compareAndSet lets only the first caller submit the fetch. Later calls return at once, even if
   * that fetch failed.
   */
  public void startInit() {
    if (started.compareAndSet(false, true)) {
      StartupTimer.markApplicationStart();
      fetchFuture = ThreadHelper.submit2(new Callable<DeviceIdResult>() {
        @Override
        public DeviceIdResult call() {
          return initOaid();
        }
      });
    }
  }

  public void setListener(EventBus listener) {
    this.listener = listener;
  }

  public void setInstallConfig(InstallConfig installConfig) {
    this.installConfig = installConfig;
  }

  public void triggerInstallCheck() {
    runInstallCheck();
  }

  public boolean isSupported() {
    startInit();
    return supported;
  }

  /**
   * Never waits. Right after the first startInit it returns null until the worker has loaded a
   * stored or fresh result.
   */
  public String getOaid() {
    startInit();
    String oaidId = null;
    final DeviceIdResult fetch = this.oaidModel;
    if (fetch != null) {
      oaidId = fetch.id;
    }
    Logger2.verbose("Oaid#getOaidId sOaidId=" + oaidId);
    return oaidId;
  }

  /**
   * Returns null when the factory found no provider.
   */
  public String getProviderId() {
    final IdProvider2 provider = this.provider;
    if (provider == null) {
      return null;
    }
    return provider.getName();
  }

  /**
   * Clears only the persisted copy. oaidModel and any running fetch are left as they are, so the
   * getters keep returning the in-memory id.
   */
  public void clearCache() {
    this.store.clearOaid();
  }
}
