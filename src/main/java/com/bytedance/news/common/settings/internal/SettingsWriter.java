/*
 * Keeps one settings object per interface class, created by reflection, and pushes every written
 * SettingsData into the cache and then into each object. createSettings and write share the
 * instance lock. A new object is therefore either created before a write and updated by it, or
 * created after it and initialised with null.
 */
package com.bytedance.news.common.settings.internal;

import com.bytedance.news.common.settings.SettingsConfig;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.SettingsKey;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.KeyValueStorage;
import unnamed.SettingsData;

/**
 * Creates the settings implementations (the generated Name$$Impl class, over the storage of the
 * interface's @SettingsKey namespace) once each, and writes new settings into the cache and into
 * every implementation made so far.
 */
public class SettingsWriter {
    private final ConcurrentHashMap<Class<?>, ISettings> instances = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T createSettings(Class<T> cls, SettingsConfig config, String tag) {
        ISettings settings = instances.get(cls);
        if (settings == null) {
            settings = (ISettings) newImpl(cls, config);
            // Runs before the object is stored, so write never reaches an object that has not been
            // initialised.
            settings.updateSettings(null);
            instances.put(cls, settings);
        }
        return (T) settings;
    }

    static Object newImpl(Class<?> cls, SettingsConfig config) {
        SettingsKey key = cls.getAnnotation(SettingsKey.class);
        if (key == null) {
            throw new IllegalArgumentException(cls.getName() + " has no @SettingsKey");
        }
        KeyValueStorage storage = config.getStorage().getStorage(key.key(), false);
        try {
            // For interface a.b.Foo this loads and initialises a.b.Foo$$Impl with the interface's
            // class loader.
            Class<?> impl = Class.forName(cls.getName() + "$$Impl", true, cls.getClassLoader());
            for (Constructor<?> c : impl.getConstructors()) {
                // The first public one-parameter constructor gets the namespace storage.
                if (c.getParameterCount() == 1) {
                    return c.newInstance(storage);
                }
            }
            throw new IllegalStateException("no storage constructor in " + impl.getName());
        } catch (ReflectiveOperationException e) {
            // Also wraps exceptions thrown by the constructor itself.
            throw new IllegalStateException("no implementation for " + cls.getName(), e);
        }
    }

    public synchronized void write(SettingsData data, SettingsConfig config, boolean firstUpdate) {
        SettingsCacheStore.getInstance(config.getContext()).putSettings(config.getSettingsTag(), data);
        // Only objects made by this writer are updated; those held by LocalSettingsManager are
        // not.
        for (ISettings settings : instances.values()) {
            settings.updateSettings(data);
        }
    }
}
