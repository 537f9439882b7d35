/*
 * Tracks which settings keys are read and, for keys that carry a positive vid in a JSON object,
 * persists that vid to shared preferences. One instance, built from the first Context, loads the
 * stored vid JSON when it is created. updateVidInfo replaces that JSON and prunes persisted
 * entries that no longer match it, while trackSettingAccess stamps each key with the time it was
 * read and writes its current vid. Static setters hold the reporter, monitor and flags shared by
 * all callers.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.news.common.settings.internal.SettingsProvider;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExposureManager {

   private static volatile ExposureManager instance = null;
   public static volatile AutoTestReporter autoTestReporter = null;

   /**
    * -1 means not set yet; getElapsedTime then starts the clock itself.
    */
   private static volatile long startTime = -1L, elapsedTime = -1L;

   private SharedPreferences vidPrefs;
   private SharedPreferences exposedPrefs;
   private SharedPreferences localExposedPrefs;
   private SharedPreferences.Editor localExposedEditor, exposedEditor;

   private static volatile boolean autoTestEnabled;
   /**
    * exposedKeys works as a set, with an empty string as every value; keyTimestamps maps each key
    * to the time of its latest access.
    */
   private static ConcurrentHashMap exposedKeys = new ConcurrentHashMap();
   private static ConcurrentHashMap keyTimestamps = new ConcurrentHashMap();
   private static SettingsProvider settingsMonitor;
   private static volatile boolean exposureEnabled;
   private JSONObject vidInfo;

   /**
    * The editors are created once and reused, so each put or remove below is queued on a shared
    * editor until it is applied. A missing or empty stored string leaves vidInfo null, and so does
    * unparsable JSON after it is logged; vid handling is then skipped until updateVidInfo runs.
    */
   private ExposureManager(Context context) {
      String tmp;
      this.vidPrefs = context.getSharedPreferences("__ab_vid_info.sp", Context.MODE_PRIVATE);
      this.exposedPrefs = context.getSharedPreferences("__ab_exposed_info.sp", Context.MODE_PRIVATE);
      this.localExposedPrefs = context.getSharedPreferences("__ab_local_exposed_info.sp", Context.MODE_PRIVATE);
      this.localExposedEditor = this.localExposedPrefs.edit();
      this.exposedEditor = this.exposedPrefs.edit();

      tmp = this.vidPrefs.getString("key_vid_info", "");
      if(!TextUtils.isEmpty(tmp)){
         try{
            this.vidInfo = new JSONObject(tmp);
         }catch(JSONException e){
            e.printStackTrace();
         }
      }
   }

   public static ExposureManager getInstance(Context context) {
      if(instance == null) {
         synchronized(ExposureManager.class) {
            if(instance == null) {
               instance = new ExposureManager(context);
            }
         }
      }

      return instance;
   }

   public static void setStartTime(long t) {
      startTime = t;
   }

   public static void setSettingsMonitor(SettingsProvider monitor) {
      settingsMonitor = monitor;
   }

   public static void setAutoTestReporter(AutoTestReporter reporter) {
      // Keeps only the first non-null reporter; later calls are ignored.
      if(autoTestReporter == null) {
         autoTestReporter = reporter;
      }

   }

   public static void setAutoTestEnabled(boolean enabled) {
      autoTestEnabled = enabled;
   }

   public static boolean isAutoTestEnabled() {
      return autoTestEnabled;
   }

   /**
    * If setStartTime was never called, the first call starts the clock and returns about 0. With a
    * start of 1000 and a current time of 4500, the result is 3500.
    */
   public static long getElapsedTime() {
      if(startTime < 0L) {
         startTime = System.currentTimeMillis();
      }
      elapsedTime = System.currentTimeMillis() - startTime;
      return elapsedTime;
   }

   public static void setExposureEnabled(boolean enable) {
      exposureEnabled = enable;
   }

   /**
    * Returns true only on the first call for a key while enabled: recordExposure("a") gives true,
    * then false. Calls made while disabled do not mark the key.
    */
   public static boolean recordExposure(String key) {
      if(exposureEnabled && !exposedKeys.containsKey(key)){
         exposedKeys.put(key, "");
         return true;
      } else{
         return false;
      }
   }

   public void trackSettingAccess(String key) {
      long currentTimeMillis = System.currentTimeMillis();
      keyTimestamps.put(key, currentTimeMillis);

      if(autoTestReporter != null && autoTestReporter.isEnabled()) {
         SettingsProvider monitor = settingsMonitor;
         if(monitor != null) {
            SettingsReporter settingsConfig = monitor.getConfig();
            if(settingsConfig != null) {
               settingsConfig.report("settings_auto_test", key);
            }
         }
      }

      // Remember the vid of an accessed key once it differs from the stored one
      if(this.vidInfo != null) {
         // Checked again under the lock, because updateVidInfo, synchronized on the same instance,
         // may replace vidInfo in between.
         synchronized(this){
            if(this.vidInfo != null){
               // optLong gives 0 for an absent or non-numeric entry, so only positive vids are
               // written.
               long vid = this.vidInfo.optLong(key);
               if (vid > 0) {
                  if (!this.exposedPrefs.contains(key)) {
                     this.exposedEditor.putString(key, String.valueOf(vid)).apply();
                  } else {
                     try {
                        // An unparsable stored value throws; the exception is only logged, and the
                        // entry stays unchanged.
                        long tmp = Long.parseLong(this.exposedPrefs.getString(key, "0"));
                        if (vid != tmp) {
                           this.exposedEditor.putString(key, String.valueOf(vid)).apply();
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * vidInfo must not be null, since toString is called on it. It is persisted so that the next
    * constructor run reloads it.
    */
   public synchronized void updateVidInfo(JSONObject vidInfo) {
      this.vidInfo = vidInfo;
      this.vidPrefs.edit().putString("key_vid_info", vidInfo.toString()).apply();
      // Removals are only queued on the editor during the loop and take effect at the apply after
      // it.
      Iterator it = this.exposedPrefs.getAll().keySet().iterator();

      // Drop exposed keys that are gone or whose vid changed
      while(it.hasNext()) {
         String key = (String)it.next();
         if(!this.vidInfo.has(key)) {
            this.exposedEditor.remove(key);
         } else {
            try {
               long tmp = this.vidInfo.optLong(key);
               // A stored "7" with a new vid of 8 is removed. A non-numeric stored value is logged
               // and kept.
               if(tmp != Long.parseLong(this.exposedPrefs.getString(key, "0"))) {
                  this.exposedEditor.remove(key);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // One apply commits all queued removals, together with anything else still pending on the
      // shared editor.
      this.exposedEditor.apply();
   }
}
