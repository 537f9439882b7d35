/*
 * Wraps another SettingsLoader so that each storage it returns is an ExposureRecordingStorage,
 * with one wrapper cached per namespace in a static map. getInstance builds one shared instance
 * from the first loader passed, and getStorage checks the cache before asking that loader for a
 * new delegate.
 */
package unnamed;

import com.bytedance.news.common.settings.internal.SettingsMetaStore;

import java.util.concurrent.ConcurrentHashMap;

public class CachedStorageFactory implements SettingsLoader {
   private static final ConcurrentHashMap<String, ExposureRecordingStorage> storageCache = new ConcurrentHashMap();
   private static CachedStorageFactory instance;
   private SettingsLoader factory;

   private CachedStorageFactory(SettingsLoader factory) {
      this.factory = factory;
   }

   /**
    * Only the first call's loader is used; later calls return the existing instance and ignore
    * their argument. The lock is taken on SettingsMetaStore.class.
    */
   public static CachedStorageFactory getInstance(SettingsLoader factory) {
      if(instance == null) {
         synchronized(SettingsMetaStore.class) {
            if(instance == null) {
               instance = new CachedStorageFactory(factory);
            }
         }
      }

      return instance;
   }

   @Override
   public KeyValueStorage getStorage(String namespace, boolean deviceProtected) {
      return this.getStorage(namespace, deviceProtected, false);
   }

   @Override
   public KeyValueStorage getStorage(String namespace, boolean deviceProtected, boolean multiProcess) {
      // The cache is keyed by namespace alone, so a later call with other deviceProtected or
      // multiProcess flags gets the wrapper built by the first call.
      ExposureRecordingStorage storage = storageCache.get(namespace);
      if(storage != null) {
         return storage;
      } else{
         KeyValueStorage delegate = this.factory.getStorage(namespace, deviceProtected, multiProcess);
         storage = new ExposureRecordingStorage(namespace, delegate);
         storageCache.put(namespace, storage);
         return storage;
      }
   }
}
