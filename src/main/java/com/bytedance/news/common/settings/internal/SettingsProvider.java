/*
 * Contract for anything that supplies a SettingsReporter configuration.
 */
package com.bytedance.news.common.settings.internal;

import unnamed.SettingsReporter;

public interface SettingsProvider {
  SettingsReporter getConfig();
}
