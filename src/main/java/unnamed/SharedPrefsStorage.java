/*
 * Backs KeyValueStorage with a SharedPreferences file named after the namespace plus ".sp". The
 * file comes from the configured SettingsConfigProvider when one exists, otherwise from the
 * context. If opening it throws IllegalStateException on an encrypted device, the file is moved to
 * device-protected storage and opened there. Writes go to one editor held for the object's
 * lifetime and persist only when apply is called, and read failures are reported through IEnsure.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.bytedance.news.common.service.manager.ServiceManager2;
import com.bytedance.news.common.settings.SettingsConfigProvider;
import com.bytedance.services.apm.api.IEnsure;

class SharedPrefsStorage implements KeyValueStorage {
   private SharedPreferences prefs;
   private IEnsure ensure;
   private SharedPreferences.Editor editor;

   public SharedPrefsStorage(Context context, String namespace, boolean deviceProtected, boolean multiProcess) {
      Object sp;
      SettingsConfigProvider configProvider = ServiceManager2.getService(SettingsConfigProvider.class);
      if(configProvider != null && configProvider.getConfig() != null) {
         // Only this path honours deviceProtected and multiProcess; the context fallback below
         // always uses MODE_PRIVATE.
         sp = configProvider.getConfig().getSharedPreferences(context, namespace + ".sp", multiProcess?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE, deviceProtected);
         this.prefs = (SharedPreferences)sp;
      }

      try {
         if(this.prefs == null) {
            this.prefs = context.getSharedPreferences(namespace + ".sp", Context.MODE_PRIVATE);
         }
      } catch (IllegalStateException e) {
         // Credential storage is locked: fall back to device protected storage
         if(!isDeviceEncrypted(context)) {
            throw e;
         }
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context protectedContext = context.createDeviceProtectedStorageContext();
            // A failed move is only logged, and the file is still opened from device-protected
            // storage below.
            if(!protectedContext.moveSharedPreferencesFrom(context, namespace + ".sp") && configProvider != null && configProvider.getConfig() != null) {
               Logger logger = configProvider.getConfig().getLogger();
               if(logger != null) {
                  logger.e("SharedPreferenceStorage", "Failed to migrate shared preferences = " + namespace + ".sp");
               }
            }

            if(this.prefs == null) {
               this.prefs = protectedContext.getSharedPreferences(namespace + ".sp", Context.MODE_PRIVATE);
            }
         }
      }

      this.editor = this.prefs.edit();
      // Stays null when no IEnsure service is registered, and reportError then does nothing.
      this.ensure = ServiceManager2.getService(IEnsure.class);
   }

   private void reportError(Exception e) {
      if(this.ensure != null) {
         this.ensure.reportLogException(e);
      }
   }

   private static boolean isDeviceEncrypted(Context context) {
      boolean encrypted = false;
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         return encrypted;
      } else {
         DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService("device_policy");
         if(dpm != null) {
            try {
               int status = dpm.getStorageEncryptionStatus();
               // Status values 5 and 3 count as encrypted. Any other value, a missing manager, an
               // IllegalStateException or an API level below 26 gives false.
               encrypted = status == 5 || status == 3;
            } catch (IllegalStateException e) {
               e.printStackTrace();
            }
         }

         return encrypted;
      }
   }

   @Override
   public String getString(String key) {
      return this.getString(key, "");
   }

   @Override
   public void apply() {
      this.editor.apply();
   }

   @Override
   public void putString(String key, String value) {
      // Only staged: getString and contains do not see the value until apply commits the editor.
      this.editor.putString(key, value);
   }

   @Override
   public String getString(String key, String defValue) {
      // Any exception while reading, such as a ClassCastException for a value stored under another
      // type, is reported, and the default is returned.
      try {
         return this.prefs.getString(key, defValue);
      } catch (Exception e) {
         this.reportError(e);
      }
      return defValue;
   }

   @Override
   public boolean contains(String key) {
      return this.prefs.contains(key);
   }
}
