/*
 * Caches one object per interface class, built by SettingsWriter.newImpl over the config's
 * storage; unlike SettingsWriter, it never calls updateSettings on it.
 */
package com.bytedance.news.common.settings.internal;

import com.bytedance.news.common.settings.SettingsConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the device-only settings implementations (Name$$Impl over their namespace's storage),
 * once each.
 */
public class LocalSettingsManager {
    private final ConcurrentHashMap<Class<?>, Object> instances = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T getLocalSettings(Class<T> cls, SettingsConfig config, String tag) {
        Object settings = instances.get(cls);
        if (settings == null) {
            // newImpl throws for a class without @SettingsKey, and then nothing is cached.
            settings = SettingsWriter.newImpl(cls, config);
            instances.put(cls, settings);
        }
        return (T) settings;
    }
}
