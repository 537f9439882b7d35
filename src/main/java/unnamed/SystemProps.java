/*
 * Reads an Android system property by key. It calls SystemProperties.get directly and, if that
 * throws, retries through reflection on a lazily created SystemProperties instance.
 */
package unnamed;

import android.os.SystemProperties;

import java.lang.reflect.Method;

public class SystemProps {
    private static volatile Object reflectedProps = null;

    /**
     * Double-checked on the volatile field so one instance is made; a failed creation leaves it
     * null, and the next call tries again.
     */
    private Object getReflectedProps() {
        if (reflectedProps == null) {
            synchronized (SystemProps.class) {
                if (reflectedProps == null) {
                    try {
                        reflectedProps = Class.forName("android.os.SystemProperties").newInstance();
                    } catch (Throwable t2) {
                        t2.printStackTrace();
                    }
                }
            }
        }
        return reflectedProps;
    }

    /**
     * An IllegalArgumentException from the reflective fallback is rethrown; any other failure
     * there, including a null instance from getReflectedProps, returns an empty string.
     */
    public String get(String method) throws IllegalArgumentException {
        String res;
        try {
            res = SystemProperties.get(method);
        } catch (Throwable t) {
            t.printStackTrace();

            try {
                Object props = getReflectedProps();
                Method getMethod = props.getClass().getMethod("get", String.class);
                res = (String) getMethod.invoke(props, method);
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Throwable t1) {
                res = "";
            }
        }

        return res;
    }
}
