package com.bytedance.bdinstall;

/**
 * The install server a config talks to (scheme and host, e.g. https://log.install-service.example).
 */
public final class ServerUrl {
    private final String host;

    private ServerUrl(String host) {
        this.host = host;
    }

    public static ServerUrl create(String host) {
        return new ServerUrl(host);
    }
}
