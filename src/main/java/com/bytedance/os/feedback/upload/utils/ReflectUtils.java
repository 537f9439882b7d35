/*
 * Wraps class lookup, method lookup and method invocation so that any failure is logged under tag
 * and returned as null instead of thrown. findMethod chains forName and findDeclaredMethod. When
 * the class is missing, the null class makes the lookup throw, and that exception is also caught
 * and turned into null.
 */
package com.bytedance.os.feedback.upload.utils;

import java.lang.reflect.Method;

public class ReflectUtils {

    private static final String tag = "O0000OOo";

    public static Class forName(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            FeedbackLog.debug(tag, e.getMessage());
        }
        return null;
    }

    public static Object invokeMethod(Method method, Object receiver, Object... args) {
        try {
            // A null result means either a failure or a method that returned null or void.
            // Exceptions thrown by the target arrive as InvocationTargetException and also end as
            // null.
            return method.invoke(receiver, args);
        } catch (Exception e) {
            FeedbackLog.debug(tag, e.getMessage());
        }
        return null;
    }

    public static Method findDeclaredMethod(Class clazz, String name, Class... args) {
        try {
            // getDeclaredMethod finds only methods declared on this exact class, not inherited
            // ones. setAccessible lets private methods be called through invokeMethod.
            Method method = clazz.getDeclaredMethod(name, args);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            FeedbackLog.debug(tag, e.getMessage());
        }
        return null;
    }

    public static Method findMethod(String className, String name, Class... args) {
        try {
            return findDeclaredMethod(forName(className), name, args);
        } catch (Exception e) {
            FeedbackLog.debug(tag, e.getMessage());
        }
        return null;
    }
}
