/*
 * Detects HarmonyOS by reflectively reading an OS brand from a Huawei system build class and
 * holding the answer in a lazily created static value that isHarmonyOs reads.
 */
package com.bytedance.applog.util;

import java.lang.reflect.Method;

import unnamed.LazyValue;

public class HarmonyOsDetector {
    private static final LazyValue<Boolean> harmonyCache = new LazyValue<Boolean>() {
        @Override
        protected Boolean create(Object[] params) {
            return queryOsBrand(params);
        }

        // Reads the OS brand reported by the Huawei system build class, if present.
        protected Boolean queryOsBrand(Object... params) {
            try {
                Class<?> buildExClz = Class.forName("com.huawei.system.BuildEx");
                Method method = buildExClz.getMethod("getOsBrand");
                Object result = method.invoke(buildExClz);
                // Calling equals on the literal makes a null or non-string result count as false.
                return "harmony".equals(result);
            } catch (Throwable e) {
                // Any failure, such as a missing class or method, reports not HarmonyOS.
                return false;
            }
        }
    };

    public static boolean isHarmonyOs() {
        return harmonyCache.get();
    }
}
