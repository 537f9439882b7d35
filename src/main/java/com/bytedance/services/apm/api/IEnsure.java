/*
 * Both ensureNotReachHere defaults funnel into reportLogException. The message is dropped when a
 * throwable is given and wrapped in an IllegalStateException otherwise.
 */
package com.bytedance.services.apm.api;

/**
 * Receives the APM "ensure" reports (unexpected exceptions) the SDKs make; held by ApmEnsureRegistry.
 */
public interface IEnsure {
    void reportLogException(Throwable e);

    default void ensureNotReachHere(Throwable e, String message) {
        reportLogException(e);
    }

    default void ensureNotReachHere(String message) {
        reportLogException(new IllegalStateException(message));
    }
}
