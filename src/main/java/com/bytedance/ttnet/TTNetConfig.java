package com.bytedance.ttnet;

import java.util.Map;

/**
 * Every getter returns null by default; callers must treat null as "not configured" unless a
 * subclass overrides it.
 */
public abstract class TTNetConfig {
    public Map<String, String> getHeaders() {
        return null;
    }

    public String[] getIps() {
        return null;
    }

    public String[] getHosts() {
        return null;
    }

}
