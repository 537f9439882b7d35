/*
 * Stores one BusEvent per class in a static concurrent map; null events are ignored and a repeat
 * registration overwrites the earlier one.
 */
package com.ss.android.ug.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BusRegistry {
    private static Map<Class, BusEvent> subscribers = new ConcurrentHashMap<>();

    public static <T extends BusEvent> void register(Class<T> clazz, BusEvent event) {
        if (event != null) {
            subscribers.put(clazz, event);
        }
    }
}
