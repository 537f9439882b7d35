/*
 * Decorates a KeyValueStorage so that each string written or read is also saved through
 * SettingsStorage, while apply and contains go straight to the wrapped storage.
 */
package unnamed;

import com.bytedance.news.common.settings.internal.SettingsStorage;

public class ExposureRecordingStorage implements KeyValueStorage {
   private SettingsStorage recorder;
   private KeyValueStorage delegate;
   private String namespace;

   public ExposureRecordingStorage(String namespace, KeyValueStorage storage) {
      this.delegate = storage;
      this.namespace = namespace;
      this.recorder = SettingsStorage.getInstance();
   }

   @Override
   public String getString(String key) {
      return this.getString(key, "");
   }

   @Override
   public void apply() {
      this.delegate.apply();
   }

   @Override
   public void putString(String key, String value) {
      this.delegate.putString(key, value);
      this.recorder.saveString(key, value);
   }

   @Override
   public String getString(String key, String defValue) {
      String value = this.delegate.getString(key, defValue);
      // Saves the value actually returned, which is the default when the key is missing, for
      // example "" from the one-argument getString.
      this.recorder.saveString(key, value);
      return value;
   }

   @Override
   public boolean contains(String key) {
      return this.delegate.contains(key);
   }
}
