/*
 * Lazily built singleton that writes string settings to one private SharedPreferences file;
 * AppContextHolder.init must run first, or getInstance throws.
 */
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStorage {

  private SharedPreferences preferences;

  private SharedPreferences.Editor editor;

  private static volatile SettingsStorage instance;

  public static SettingsStorage getInstance() {
    // Double-checked locking on the volatile field builds the instance only once across threads.
    if (instance == null) {
      synchronized (SettingsStorage.class) {
        if (instance == null) {
          instance = new SettingsStorage(AppContextHolder.getContext());
        }
      }
    }
    return instance;
  }

  private SettingsStorage(Context context) {
    preferences = context.getSharedPreferences("all_local_settings_storage", Context.MODE_PRIVATE);
    // One editor is reused for every write, and saveString is synchronized so calls on it do not
    // interleave.
    editor = preferences.edit();
  }

  public synchronized void saveString(String key, String value) {
    editor.putString(key, value);
    // apply updates memory at once and writes to disk in the background, reporting no result.
    editor.apply();
  }
}
