/*
 * Static service locator with two maps. IMPLS, filled once in the static initializer, maps an
 * interface's name to an implementation class name. INSTANCES holds the created or registered
 * object for each interface class. getService looks in INSTANCES first, so registerService
 * overrides the name table.
 */
package com.bytedance.news.common.service.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service locator: maps a service interface to its implementation (the registry the original got from
 * generated code). Each implementation is created once, on first request.
 */
public class ServiceManager {
    private static final Map<String, String> IMPLS = new HashMap<>();
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    static {
        IMPLS.put("com.bytedance.services.app.common.context.api.AppCommonContext",
                "com.mitara.notes.init.update.UpdateAppContextImpl");
        IMPLS.put("com.ss.android.update.IUpdateConfig", "com.mitara.notes.init.update.IUpdateConfigImpl");
        IMPLS.put("com.ss.android.update.UpdateService", "com.ss.android.update.UpdateServiceImpl");
        IMPLS.put("com.bytedance.sdk.bridge.api.BridgeService", "com.draberen.task.BridgeInitTask");
        IMPLS.put("com.bytedance.news.common.settings.SettingsConfigProvider",
                "com.mitara.notes.init.settings.SettingsConfigProviderImpl");
    }

    /** Registers (or replaces) the implementation of a service. */
    public static <T> void registerService(Class<T> service, T impl) {
        INSTANCES.put(service, impl);
    }

    /** The implementation of the service, or null when none is registered or it can't be created. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        // Lock-free fast path; the locked re-check below makes concurrent first calls create just
        // one instance.
        Object impl = INSTANCES.get(service);
        if (impl == null) {
            synchronized (ServiceManager.class) {
                impl = INSTANCES.get(service);
                // An unknown interface returns null and takes the lock on every call.
                String name = IMPLS.get(service.getName());
                if (impl == null && name != null) {
                    try {
                        // Needs a no-argument constructor. On any failure the trace is printed,
                        // null is returned and nothing is cached, so the next call tries again.
                        impl = Class.forName(name).getDeclaredConstructor().newInstance();
                        INSTANCES.put(service, impl);
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return (T) impl;
    }
}
