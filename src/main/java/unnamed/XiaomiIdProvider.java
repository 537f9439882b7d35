/*
 * Reads an oaid by reflection from the platform class com.android.id.impl.IdProviderImpl. The
 * static initializer loads that class, instantiates it and looks up getOAID(Context) once. If any
 * of those steps throws, the fields that were not reached stay null, isAvailable and isSupported
 * return false, and getIds returns an IdInfo whose oaid is null.
 */
package unnamed;

import android.content.Context;

import com.bytedance.bdinstall.Logger2;

import java.lang.reflect.Method;

final class XiaomiIdProvider implements IdProvider2 {
    private static Class<?> idProviderClass;
    private static Object idProviderInstance;
    private static Method getOaidMethod;
    static {
        try {
            idProviderClass = Class.forName("com.android.id.impl.IdProviderImpl");
            idProviderInstance = idProviderClass.newInstance();
            getOaidMethod = idProviderClass.getMethod("getOAID",
                    new Class[]{Context.class});
        } catch (Exception e) {
            Logger2.logError("Oaid#static reflect exception! " + e.getMessage());
        }
    }
    private static String invokeOaid(Context context, Method method) {
        // A failed static initialization leaves the instance or method null, and this check turns
        // that into a null result.
        if (idProviderInstance == null || method == null) {
            return null;
        }
        try {
            Object result = method.invoke(idProviderInstance, context);
            if (result != null) {
                // A null or non-String result, or any exception raised by the call, ends in null
                // instead of propagating.
                return (String) result;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    static boolean isAvailable() {
        return idProviderClass != null && idProviderInstance != null && getOaidMethod != null;
    }

    @Override
    public String getName() {
        return "Xiaomi";
    }

    @Override
    public boolean isSupported(Context context) {
        return isAvailable();
    }

    @Override
    public IdInfo getIds(Context context) {
        try {
            IdInfo idInfo = new IdInfo();
            // limitTracking is never set, so it keeps false.
            idInfo.oaid = invokeOaid(context, getOaidMethod);
            return idInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
