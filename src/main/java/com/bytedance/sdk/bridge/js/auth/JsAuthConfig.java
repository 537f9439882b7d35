/*
 * Concurrent cache of String keys to Object values, adding only a private tag constant.
 */
package com.bytedance.sdk.bridge.js.auth;

import unnamed.ConcurrentCache;

public class JsAuthConfig extends ConcurrentCache<String, Object> {
    private static final String TAG = "O0000O0o";

}
