/*
 * Keeps a static, thread-safe list of BridgeRegistrar objects and of names, shared by everyone who
 * uses this class.
 */
package com.bytedance.sdk.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginRegistry {
    private static final List<BridgeRegistrar> registrars = new CopyOnWriteArrayList<>();
    private static final List<String> names = new CopyOnWriteArrayList<>();

    public static List<BridgeRegistrar> collectRegistrars() {
        // The shared list is emptied and then returned as the same object, not a copy.
        registrars.clear();
        reset();
        return registrars;
    }

    static void reset() {
    }
}
