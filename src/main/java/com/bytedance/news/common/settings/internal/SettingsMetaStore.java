package com.bytedance.news.common.settings.internal;

/**
 * Meta data of the settings storage (versions and update tokens per settings interface); its class
 * is the lock the storage factories are created under.
 */
public class SettingsMetaStore {
}
