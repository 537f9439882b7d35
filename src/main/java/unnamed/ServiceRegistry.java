/*
 * Keeps one registry per app id in a static map, and each registry maps a class to its instance.
 * getService returns null when either the app id or the class has no entry. putService creates an
 * app's registry on first use and replaces any instance already stored under that class.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-app registry of service instances, keyed by their class.
 */
public class ServiceRegistry {
    public static final ConcurrentHashMap<String, ServiceRegistry> registries = new ConcurrentHashMap<String, ServiceRegistry>();

    private final ConcurrentHashMap<Class, Object> services;
    private final ConcurrentHashMap<Class, Object> extras;

    public ServiceRegistry() {
        services = new ConcurrentHashMap<Class, Object>();
        extras = new ConcurrentHashMap<Class, Object>();
    }

    public static <T> T getService(final Class<T> clz, final String appId) {
        ServiceRegistry registry = registries.get(appId);
        T service = null;
        if (registry != null) {
            // Unchecked cast: the value has whatever type putService stored under clz.
            service = (T) registry.services.get(clz);
        }
        return service;
    }

    public static <T> void putService(final Class<T> clz, final T service, final String appId) {
        ServiceRegistry registry = registries.get(appId);
        if (registry == null) {
            registry = new ServiceRegistry();
            // Later lookups for this app id find this registry.
            registries.put(appId, registry);
        }
        registry.services.put(clz, service);
    }
}
