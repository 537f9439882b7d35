package com.bytedance.sdk.bridge;

import java.util.Map;

/**
 * Filled in by the registrars that PluginRegistry returns. Each one adds into the maps it is
 * given.
 */
public interface BridgeRegistrar {
    /**
     * Registers bridge classes by key.
     *
     * @param registry map of keys to bridge classes
     */
    void registerClasses(
            Map<String, Class<?>> registry
    );

    /**
     * Registers bridge methods per class.
     * @param implementation map of classes to their method registries
     * @param namespace namespace
     */
    void registerMethods(Map<Class<?>, MethodRegistry> implementation, String namespace);
}
