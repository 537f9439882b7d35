/*
 * Runs AuthRule objects in the order they were added: check evaluates the rule at the current
 * index and advances, and a rule may call check again to pass the decision on. If every rule
 * passes it on, the result is defaultResult, which is false. The index is shared state, so reset
 * must run before each new check sequence.
 */
package com.bytedance.sdk.bridge.auth;

import com.bytedance.sdk.bridge.BridgeMethod;

import java.util.ArrayList;
import java.util.List;

public class AuthChain<T> {

    private List<AuthRule<T>> rules;
    private int index;
    private final boolean defaultResult;

    public void reset() {
        index = 0;
    }

    public AuthChain() {
        this.defaultResult = false;
        this.rules = new ArrayList<>();
        this.index = 0;
    }

    public AuthChain<T> addRule(AuthRule<T> rule) {
        rules.add(rule);
        return this;
    }

    public boolean check(T value, BridgeMethod method) {
        // Example with two rules that both defer: rule 0 runs (index 1), calls check, rule 1 runs
        // (index 2), calls check, and index equals size, so false is returned.
        if (index == rules.size()) {
            return defaultResult;
        }
        AuthRule<T> rule = rules.get(index++);
        return rule.evaluate(value, method, this);
    }
}
