/*
 * Server endpoint settings built on BaseConfig, with two reassignable static presets, default and
 * boe, which differ in URL and in the boe flag.
 */
package com.bytedance.bdinstall;

public class ServerConfig extends BaseConfig {
    public static ServerConfig defaultConfig = new ServerConfig(ServerUrl.create("https://log.install-service.example"),
            false, false);
    public static ServerConfig boeConfig = new ServerConfig(ServerUrl.create("https://boe.i.install-service.example"),
            false, true);

    /**
     * Alias of {@link #defaultConfig} as it was at class initialization.
     */
    public static final ServerConfig defaultConfigRef = defaultConfig;

    /**
     * Encryption stays off unless the four-argument constructor is used.
     */
    public ServerConfig(ServerUrl serverUrl, boolean i18n, boolean boe) {
        this(serverUrl, i18n, boe, false);
    }

    public ServerConfig(ServerUrl serverUrl, boolean i18n, boolean boe, boolean enableEncryption) {
        super(serverUrl, i18n, boe, enableEncryption);
    }
}
