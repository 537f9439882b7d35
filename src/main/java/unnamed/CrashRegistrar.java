/*
 * When the static enabled flag is set, loads a class by name, instantiates it and reflectively
 * calls its registerSdk(int, String) with fixed arguments. Any failure, including an absent class,
 * is printed and ignored.
 */
package unnamed;

import com.bytedance.common.utility.reflect.Reflect;

public class CrashRegistrar {
    private volatile static boolean enabled = true;

    public static void registerSdk() {
        if(CrashRegistrar.enabled) {
            try {
                Class<?> crashCls = Class.forName("com.bytedance.crash.O0000o");
                Reflect.on(crashCls.newInstance()).call("registerSdk",  new Class[]{int.class, String.class}, 2616, "4.1.70.7");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
