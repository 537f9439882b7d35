/*
 * Keeps one process-wide Context: init sets it once, and getContext returns it but throws until
 * init has run.
 */
package com.bytedance.news.common.settings.internal;

import android.app.Application;
import android.content.Context;

public class AppContextHolder {

  private static volatile Context appContext;

  private AppContextHolder() {}

  public static synchronized void init(Context context) {
    // Later init calls do nothing, so the first context wins; a null first context throws at
    // getApplicationContext.
    if (appContext == null) {
      if (context instanceof Application) {
        appContext = context;
      } else {
        // Other contexts are swapped for their application context before being stored.
        appContext = context.getApplicationContext();
      }
    }
  }

  public static void checkInitialized() {
    if (appContext == null) {
      synchronized (AppContextHolder.class) {
        // The recheck under the class lock sees a value published by a concurrent init.
        if (appContext == null) {
          throw new IllegalStateException("SettingsManager尚未被配置");
        }
      }
    }
  }

  public static Context getContext() {
    checkInitialized();
    return appContext;
  }
}
