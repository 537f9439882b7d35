/*
 * Abstract String-to-Object TypedBase whose static concurrent map is shared by every subclass and
 * instance.
 */
package com.bytedance.sdk.bridge.js.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.TypedBase;

public abstract class JsAuthStore extends TypedBase<String, Object> {
    public static final Map<String, Object> cache = new ConcurrentHashMap<>();
}
