/*
 * Contract for turning a user id into a signed string before it is sent.
 */
package com.bytedance.applog;

/**
 * Signs a user id before it leaves the instance.
 */
public interface UserIdSigner {
    String sign(String userId);
}
