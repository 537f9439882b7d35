/*
 * getInstance returns one shared instance, built when the JVM first initializes the nested Holder
 * class during that call.
 */
package com.bytedance.sdk.bridge.js.auth;

import com.bytedance.sdk.bridge.auth.BaseAuthChecker;

/***
 * Singleton BaseAuthChecker keyed by String.
 */
public class JsAuthManager2 extends BaseAuthChecker<String> {

    public static JsAuthManager2 getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static JsAuthManager2 INSTANCE = new JsAuthManager2();
    }
}
