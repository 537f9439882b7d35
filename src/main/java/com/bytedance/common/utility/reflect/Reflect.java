/*
 * Wraps an object and calls methods on it by name, private and inherited ones included, wrapping
 * each result again so calls chain until get unwraps it.
 */
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Method;

/**
 * Fluent reflection over one object: on(obj).call(name, types, args).get().
 */
public class Reflect {
    private final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    /** Calls a method whose parameter types are taken from the arguments. */
    public Reflect call(String name, Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // The types come from the arguments' runtime classes, so arguments must be non-null,
            // and a method declared with int is not found when an Integer is passed; the typed
            // overload covers that case.
            types[i] = args[i].getClass();
        }
        return call(name, types, args);
    }

    /** Calls the method with the given parameter types (searched up the class chain). */
    public Reflect call(String name, Class<?>[] types, Object... args) {
        try {
            // Searches the object's class, then each superclass, and invokes the first match; any
            // failure, no match included, is rethrown as a RuntimeException.
            for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return new Reflect(m.invoke(object, args));
                } catch (NoSuchMethodException ignored) {
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }
}
