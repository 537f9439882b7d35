/*
 * A settings holder in two groups. The first is values the app sets: aid and channel fixed at
 * construction, app name, auto start, the log flag, the preferences name and a UriConfig. The
 * second is a long list of getters with fixed answers that the SDK and the install service read.
 * The two setUriConfig overloads store into separate fields, and getUriConfig returns the one set
 * through the UriConfig overload, which is the one AppLog uses.
 */
package com.bytedance.applog;

/**
 * What AppLog is started with: app id (aid), channel, app name, the server region config, and
 * whether uploading starts at init and whether the SDK logs to the console.
 */
public class InitConfig {
    /**
     * AppLog.init rejects an empty aid. getAppKey returns the same value.
     */
    private final String aid;
    private final String channel;
    private String appName;
    private int uriConfig;
    /**
     * Defaults to false, in which case AppLog.init queues no registration.
     */
    private boolean autoStart;
    private boolean logEnable;

    public InitConfig(String aid, String channel) {
        // aid and channel are final, so a config always reports what it was built with. AppLog's
        // commonParams sends both.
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
        // Writes only the int field. getUriConfig does not see it.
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

    // The SDK's switches; AppLog2/AppLogInstance read them, the defaults are the SDK's.
    private String spName;
    private UriConfig uriObject;
    private com.bytedance.bdinstall.NetworkClient networkClient;
    private com.bytedance.bdinstall.Logger3 logger;

    public String getSpName() {
        return spName;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    /** Where registration, config and events go; null means the region's default hosts. */
    public UriConfig getUriConfig() {
        return uriObject;
    }

    public void setUriConfig(UriConfig uri) {
        // Null clears a custom host. AppLog.setLogHost passes null when the host is disabled.
        this.uriObject = uri;
    }

    public com.bytedance.bdinstall.NetworkClient getNetworkClient() {
        return networkClient;
    }

    public com.bytedance.bdinstall.Logger3 getLogger() {
        return logger;
    }

    public Object getRuntimeOption() {
        // No runtime option is ever supplied.
        return null;
    }

    public boolean isMonitorEnabled() {
        return false;
    }

    public boolean isAutoTrackEnabled() {
        return false;
    }

    public boolean isPlayEnabled() {
        return false;
    }

    public boolean isAbEnabled() {
        return false;
    }

    public boolean isH5CollectEnabled() {
        return false;
    }

    public boolean isAutoActive() {
        // Of the switches above, only isAutoActive and isHandleLifeCycle answer true.
        return true;
    }

    public int getSessionMode() {
        return 0;
    }

    public boolean isBackgroundSilent() {
        return false;
    }

    public boolean isMigrateEnabled() {
        return false;
    }

    /** 1 for the main process. */
    public int getProcess() {
        return 1;
    }

    public boolean isHandleLifeCycle() {
        return true;
    }

    public boolean isCongestionControl() {
        return false;
    }

    public boolean isAnonymous() {
        return false;
    }

    public boolean isActive() {
        // Mirrors isAutoActive, so it is always true.
        return isAutoActive();
    }

    public boolean isBatchDisabled() {
        return false;
    }

    // What the install SDK (bdinstall, through unnamed.InstallManager) is started with; unset
    // values keep the install SDK's own defaults.
    /** The install SDK's app key: the aid. */
    public String getAppKey() { return aid; }
    /** Whether the install SDK's own events go into this app's events. */
    public boolean isInstallEventEnabled() { return true; }
    /**
     * Fixed answers: only isUploadEnabled, isCrashReportEnabled and isSnapshotEnabled, together
     * with isInstallEventEnabled, answer true in this group.
     */
    public boolean isNetworkEnabled() { return false; }
    public boolean isMultiProcess() { return false; }
    public boolean isCacheEnabled() { return false; }
    public boolean isUploadEnabled() { return true; }
    public boolean isLegacyEnabled() { return false; }
    public boolean isReportEnabled() { return false; }
    public boolean isCrashReportEnabled() { return true; }
    public boolean isSecurityEnabled() { return false; }
    public boolean isSnapshotEnabled() { return true; }
    public boolean isStrictEnabled() { return false; }
    /**
     * The strings and objects below are always null and the times 0, leaving these values unset
     * for the install SDK.
     */
    public String getLanguage() { return null; }
    public String getRegionName() { return null; }
    public String getAppRegion() { return null; }
    public String getVersionCode() { return null; }
    public String getVersionName() { return null; }
    public long getUpdateTime() { return 0L; }
    public long getInstallTime() { return 0L; }
    public long getLaunchTime() { return 0L; }
    public android.accounts.Account getAccount() { return null; }
    public java.util.Map<String, Object> getExtraParams() { return null; }
    public org.json.JSONObject getCustomHeader() { return null; }
    public com.bytedance.bdinstall.Encryptor getEncryptor() { return null; }
    public com.bytedance.bdinstall.DeviceInfo getDeviceInfo() { return null; }
    public com.bytedance.bdinstall.ContextValueProvider getContextValueProvider() { return null; }
    public com.bytedance.bdinstall.InstallIdStore getIdStorage() { return null; }
    public unnamed.TelephonyInfoProvider getTelephonyInfoProvider() { return null; }
    public unnamed.IdProvider getIdParser() { return null; }
    public unnamed.SensorProvider getSensorProvider() { return null; }
}
