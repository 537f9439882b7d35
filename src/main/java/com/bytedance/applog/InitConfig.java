package com.bytedance.applog;

/**
 * What AppLog is started with: app id (aid), channel, app name, the server region config, and
 * whether uploading starts at init and whether the SDK logs to the console.
 */
public class InitConfig {
    private final String aid;
    private final String channel;
    private String appName;
    private int uriConfig;
    private boolean autoStart;
    private boolean logEnable;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    /** Server region: 0 is the default (China) servers. */
    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public boolean isLogEnable() {
        return logEnable;
    }
}
