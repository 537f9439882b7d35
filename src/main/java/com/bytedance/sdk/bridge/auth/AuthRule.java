package com.bytedance.sdk.bridge.auth;

import com.bytedance.sdk.bridge.BridgeMethod;

/**
 * A rule returns its own verdict or calls chain.check to let the next rule decide.
 */
public interface AuthRule<T> {
    boolean evaluate(T value, BridgeMethod method, AuthChain<T> chain);
}
