/*
 * Finds android.webkit classes by name at run time and calls the first public method whose name
 * and arguments fit, so callers never reference those classes directly.
 */
package unnamed;

import java.lang.reflect.Method;

/**
 * Calls a method of an android.webkit singleton by reflection, so a device without WebView fails
 * softly instead of crashing the caller.
 */
public final class ReflectHelper {
    private ReflectHelper() {
    }

    /** target null: the class's getInstance() is used. */
    public static Object invoke(Object target, String className, String methodName, Object[] args) throws Exception {
        Class<?> clazz = Class.forName("android.webkit." + className);
        Object receiver = target != null ? target : clazz.getMethod("getInstance").invoke(null);
        // Methods are tried in getMethods order, which Java leaves unspecified, so if two
        // overloads both fit, either may be picked.
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), args)) {
                return m.invoke(receiver, args);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any parameter type.
            if (args[i] != null && !boxed(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // Reading the default element of a one-element primitive array yields its wrapper, e.g.
        // int gives Integer, so an Integer argument fits an int parameter.
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass();
    }
}
