/*
 * Static setup, run in textual order when the class initializes. loadConfig reads both expiry
 * times and the preconnect cache size from the global DownloadSettings, defaulting to five minutes
 * and 3. Then a handler thread is started and its looper gets a Handler. Last, a task posted to
 * that thread lowers its own priority.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class PreconnectConfig {
  static long connectionOutdateTime;
  static long headInfoOutdateTime;
  static {
    loadConfig();
  }

  private static void loadConfig() {
    // 5 × 60 × 1000 = 300000 ms, used when the setting is absent.
    connectionOutdateTime = DownloadSettings.obtainGlobal().optLong("preconnect_connection_outdate_time", 5 * 60 * 1000l);
    headInfoOutdateTime = DownloadSettings.obtainGlobal().optLong("preconnect_head_info_outdate_time", 5 * 60 * 1000l);
    PreconnectCache.getInstance().setMaxCacheSize(DownloadSettings.obtainGlobal().optInt("preconnect_max_cache_size", 3));
  }

  private static final HandlerThread preconnectThread = new HandlerThread("Downloader-preconnecter");
  private static final Handler preconnectHandler;
  static {
      preconnectThread.start();
      preconnectHandler = new Handler(preconnectThread.getLooper());
  }

  static {
    // Posted rather than called here, because the one-argument setThreadPriority changes the
    // calling thread, which must be the handler thread.
    preconnectHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        } catch (Throwable ignore) {
        }
      }
    });
  }
}
