/*
 * Holds a server base address and builds the register endpoint from it by plain string appending.
 */
package com.bytedance.bdinstall;

/**
 * The install server a config talks to (scheme and host, e.g. https://log.install-service.example).
 */
public final class ServerUrl {
    private final String host;

    private ServerUrl(String host) {
        this.host = host;
    }

    /** Where devices register: the host's /service/2/device_register/. */
    public String getRegisterUrl() {
        // The host is joined as given, so a host ending in "/" yields a double slash before
        // "service".
        return host + "/service/2/device_register/";
    }

    public static ServerUrl create(String host) {
        return new ServerUrl(host);
    }
}
