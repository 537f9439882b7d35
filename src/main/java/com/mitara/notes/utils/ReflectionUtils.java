/*
 * Thin wrappers over Java reflection for finding classes, fields and methods by name and invoking
 * methods. Some pass the checked reflection exceptions on to the caller, while others catch them
 * and return null or false. getAccessibleField and getAccessibleMethod also call
 * setAccessible(true) so non-public members can be used. DeviceUtils2 uses hasMethod to choose
 * between StatFs getters.
 */
package com.mitara.notes.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Object invoke(Method method, Object obj, Object... args)
            throws InvocationTargetException, IllegalAccessException {
        return method.invoke(obj, args);
    }

    public static Field getAccessibleField(Class<?> cls, String fName) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(fName);
        f.setAccessible(true);
        return f;
    }

    /**
     * Sees only fields declared by that class itself, not inherited ones, and returns null on any
     * of the four caught failures.
     */
    public static Field findDeclaredField(String className, String name) {
        try {
            return Class.forName(className).getDeclaredField(name);
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Method findDeclaredMethod(Class<?> owerCls, String mName, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        return owerCls.getDeclaredMethod(mName, parameterTypes);
    }

    /**
     * Uses getMethod, so only public methods match, including inherited ones; a null args array
     * means a lookup with no parameters. Any lookup failure gives false.
     */
    public static boolean hasMethod(String className, String methodName, Class[] args) {
        try {
            Class<?> cls = Class.forName(className);
            if (args != null) {
                cls.getMethod(methodName, args);
            } else {
                cls.getMethod(methodName);
            }
            return true;
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    /**
     * A missing method throws NoSuchMethodException before setAccessible runs.
     */
    public static Method getAccessibleMethod(Class<?> owerCls, String mName, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        Method m = findDeclaredMethod(owerCls, mName, parameterTypes);
        m.setAccessible(true);
        return m;
    }

    /**
     * A null args array is treated as no parameters. Each failure prints a stack trace and the
     * method then returns null.
     */
    public static Method findDeclaredMethod(String className, String methodName, Class[] args) {
        try {
            return Class.forName(className).getDeclaredMethod(methodName, args);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
