/*
 * Creates one SharedPrefsStorage per namespace from the application context and caches it in a
 * static map shared by all instances, so later requests reuse the same storage.
 */
package unnamed;

import com.bytedance.news.common.settings.internal.AppContextHolder;

import java.util.concurrent.ConcurrentHashMap;

public class StorageFactory implements SettingsLoader {
   private static final ConcurrentHashMap<String, SharedPrefsStorage> storageCache = new ConcurrentHashMap();

   @Override
   public KeyValueStorage getStorage(String namespace, boolean deviceProtected) {
      return this.getStorage(namespace, deviceProtected, false);
   }

   @Override
   public KeyValueStorage getStorage(String namespace, boolean deviceProtected, boolean multiProcess) {
      // The cache key is the namespace only, so the flags of the first request for a namespace fix
      // that storage's mode.
      SharedPrefsStorage local = storageCache.get(namespace);
      if(local != null) {
         return local;
      } else{
         SharedPrefsStorage storage = new SharedPrefsStorage(AppContextHolder.getContext(), namespace, deviceProtected, multiProcess);
         storageCache.put(namespace, storage);
         return storage;
      }
   }
}
