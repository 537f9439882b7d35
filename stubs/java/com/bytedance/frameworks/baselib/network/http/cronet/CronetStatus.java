package com.bytedance.frameworks.baselib.network.http.cronet;

/**
 * Stand-in for the native Cronet (ttnet) library's status holder, which has no public artifact:
 * whether the native engine is on. Here it never is.
 */
public final class CronetStatus {
    private static final CronetStatus INSTANCE = new CronetStatus();

    public static CronetStatus getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }
}
