package com.bytedance.sdk.bridge.auth;

import com.bytedance.sdk.bridge.AuthCheckable;
import com.bytedance.sdk.bridge.BridgeMethod;

/**
 * Runs the rule chain and then rewinds it so the next check starts from the first rule.
 */
public abstract class BaseAuthChecker<T> implements AuthCheckable<T> {

    protected AuthChain<T> chain = new AuthChain<>();

    protected boolean checkAuth(T value, BridgeMethod method) {
        synchronized (this) {
            try {
                return chain.check(value, method);
            } finally {
                // Without this reset, a second check would go on from where the last rule stopped. The
                // shared index is guarded by this lock so concurrent checks do not interfere.
                chain.reset();
            }
        }
    }

    @Override
    public boolean check(T value, BridgeMethod method) {
        return checkAuth(value, method);
    }

    public BaseAuthChecker<T> addRule(AuthRule<T> rule) {
        chain.addRule(rule);
        return this;
    }

}
