/*
 * A single-method check that decides whether a given value may invoke a given bridge method.
 */
package com.bytedance.sdk.bridge;

/**
 * Decides whether a caller (e.g. a page URL) may call a bridge method.
 */
public interface AuthCheckable<T> {
    boolean check(T value, BridgeMethod method);
}
