/*
 * Non-instantiable façade whose getService and get both delegate to ServiceManager.getService,
 * sharing its instances and its null results.
 */
package com.bytedance.news.common.service.manager;

/**
 * Second entry point to the same service registry (ServiceManager).
 */
public final class ServiceManager2 {
    private ServiceManager2() {
    }

    public static <T> T getService(Class<T> service) {
        return ServiceManager.getService(service);
    }

    public static <T> T get(Class<T> service) {
        return ServiceManager.getService(service);
    }
}
