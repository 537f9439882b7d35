/*
 * Holds the updater's settings, which no method changes after construction. They are filled
 * through UpdateConfigBuilder, or left at their defaults by the public no-arg constructor.
 * Required values (app context, strategy info, formal authority, exit handler and device id) are
 * checked only when read. Their getters throw IllegalArgumentException when the value is unset, so
 * a bad configuration fails on first read rather than at build time. Several getters are aliases
 * that return the same field as another getter, and the target package is read from the update
 * text info.
 */
package com.ss.android.update;

import android.text.TextUtils;

import com.bytedance.services.app.common.context.api.AppCommonContext;

import java.util.concurrent.ExecutorService;

public class UpdateOptions {
    private int versionCode;
    private AppCommonContext appContext;
    private String formalAuthority;
    private UpdateState updateStrategyInfo;
    private ExitHandler updateForceExit;
    private String updateUrl;
    private boolean logEnabled;
    private boolean forceInstall;
    private UpdateTextInfo updateInfo;
    private boolean wifiOnly;
    private UpdateInfo downloadListener;
    private String versionName;

    /**
     * This initializer matters only for the no-arg constructor, because the builder constructor
     * overwrites it with the builder's channel.
     */
    private String channel = "";

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
     */
    private long intervalMillis = 60 * 60 * 1000;

    private String deviceId;

    private ExecutorService executor;

    private boolean notifyEnabled = true;

    private boolean autoDownload = true;

    private boolean debugMode = false;

    private boolean silentInstall = false;

    private int notifyIcon;

    private String notifyActivity;

    /**
     * Copies every builder field. Builder fields that have no setter, such as forceInstall,
     * wifiOnly, updateInfo, channel and intervalMillis, arrive at their builder defaults (false,
     * false, null, "", one hour).
     */
    private UpdateOptions(UpdateConfigBuilder updateConfigBuilder) {
        this.versionCode = updateConfigBuilder.versionCode;
        this.appContext = updateConfigBuilder.appContext;
        this.formalAuthority = updateConfigBuilder.formalAuthority;
        this.updateStrategyInfo = updateConfigBuilder.updateStrategyInfo;
        this.updateForceExit = updateConfigBuilder.updateForceExit;
        this.updateUrl = updateConfigBuilder.updateUrl;
        this.forceInstall = updateConfigBuilder.forceInstall;
        this.updateInfo = updateConfigBuilder.updateInfo;
        this.wifiOnly = updateConfigBuilder.wifiOnly;
        this.downloadListener = updateConfigBuilder.downloadListener;
        this.versionName = updateConfigBuilder.versionName;
        this.deviceId = updateConfigBuilder.deviceId;
        this.intervalMillis = updateConfigBuilder.intervalMillis;
        this.executor = updateConfigBuilder.executor;
        this.logEnabled = updateConfigBuilder.logEnabled;
        this.notifyEnabled = updateConfigBuilder.notifyEnabled;
        this.channel = updateConfigBuilder.channel;
        this.debugMode = updateConfigBuilder.debugMode;
        this.autoDownload = updateConfigBuilder.autoDownload;
        this.silentInstall = updateConfigBuilder.silentInstall;
        this.notifyIcon = updateConfigBuilder.notifyIcon;
        this.notifyActivity = updateConfigBuilder.notifyActivity;
    }

    /**
     * Leaves every field at its declared default, so each null-checked getter below throws on such
     * an instance.
     */
    public UpdateOptions() {

    }

    /**
     * Each setter returns the builder itself for chaining. build() may be called more than once,
     * and each call makes a new options object from the current values.
     */
    public static final class UpdateConfigBuilder {
        private int versionCode;
        private AppCommonContext appContext;
        private UpdateState updateStrategyInfo;
        private String formalAuthority;
        private String updateUrl;
        private ExitHandler updateForceExit;
        private boolean logEnabled;
        private boolean forceInstall;
        private boolean wifiOnly;
        private UpdateTextInfo updateInfo;
        private UpdateInfo downloadListener;
        private String versionName;
        private String channel = "";
        private long intervalMillis = 60 * 60 * 1000;
        private String deviceId;
        private ExecutorService executor;
        private boolean notifyEnabled = true;
        private boolean autoDownload = true;
        private boolean debugMode = false;
        private boolean silentInstall = false;

        public UpdateConfigBuilder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public UpdateConfigBuilder setAppContext(AppCommonContext mAppContext) {
            this.appContext = mAppContext;
            return this;
        }

        public UpdateConfigBuilder setUpdateForceExit(ExitHandler iUpdateForceExit) {
            this.updateForceExit = iUpdateForceExit;
            return this;
        }

        public UpdateConfigBuilder setUpdateStrategyInfo(UpdateState updateStrategyInfo) {
            this.updateStrategyInfo = updateStrategyInfo;
            return this;
        }

        public UpdateConfigBuilder setFormalAuthority(String formalAuthority) {
            this.formalAuthority = formalAuthority;
            return this;

        }

        public UpdateConfigBuilder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public UpdateConfigBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public UpdateConfigBuilder setExecutor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public UpdateOptions build() {
            return new UpdateOptions(this);
        }

        public UpdateConfigBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Stay 0 and null when their setters are not called.
         */
        private int notifyIcon;
        private String notifyActivity;

        /** Small icon of the download notification. */
        public UpdateConfigBuilder setNotifyIcon(int icon) {
            this.notifyIcon = icon;
            return this;
        }

        /** Activity a tap on the update notification opens. */
        public UpdateConfigBuilder setNotifyActivity(String className) {
            this.notifyActivity = className;
            return this;
        }
    }

    public int getNotifyIcon() {
        return notifyIcon;
    }

    public String getNotifyActivity() {
        return notifyActivity;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public AppCommonContext getAppContext() {
        // Checked on every read: an unset context throws instead of returning null.
        if (appContext == null) {
            throw new IllegalArgumentException("appContext can not null");
        }
        return appContext;
    }

    public UpdateState getUpdateStrategyInfo() {
        if (updateStrategyInfo == null) {
            throw new IllegalArgumentException("updateStrategyInfo can not null");
        }
        return updateStrategyInfo;
    }

    public String getFormalAuthority() {
        // Unlike the other checks, an empty string also fails here.
        if (TextUtils.isEmpty(formalAuthority)) {
            throw new IllegalArgumentException("formalAuthority can not empty");
        }
        return formalAuthority;
    }

    public ExitHandler getUpdateForceExit() {
        if (updateForceExit == null) {
            throw new IllegalArgumentException("iUpdateForceExit can not null");
        }
        return updateForceExit;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isForceInstall() {
        return forceInstall;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public UpdateTextInfo getUpdateInfo() {
        return updateInfo;
    }

    public UpdateInfo getDownloadListener() {
        return downloadListener;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChannel() {
        return channel;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public String getDeviceId() {
        // Only null fails here; an empty device id is returned as is.
        if (deviceId == null) {
            throw new IllegalArgumentException("deviceId can not null");
        }
        return deviceId;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isSilentInstall() {
        return silentInstall;
    }

    /** The app's exit callback for forced updates (same as getUpdateForceExit). */
    public ExitHandler getAppCallback() {
        return getUpdateForceExit();
    }

    public ExitHandler getExitHandler() {
        // Reads the same field as getUpdateForceExit and throws the same exception.
        return getUpdateForceExit();
    }

    public ExecutorService getExecutorService() {
        // Returns the same executor as getExecutor, which is null unless setExecutor was called.
        return executor;
    }

    /** Package of the target app named by the update info, or null. */
    public String getTargetPackage() {
        // Reads the packageName field that UpdateTextInfo inherits from UpdateInfo, and that value
        // may itself be null.
        return updateInfo == null ? null : updateInfo.packageName;
    }

    public String getPackageName() {
        return getTargetPackage();
    }

    public boolean isBackgroundEnabled() {
        // An alias of the autoDownload flag, which is true by default.
        return autoDownload;
    }

    public boolean isUpdateEnabled() {
        // True whenever update text info was supplied, whatever its contents.
        return updateInfo != null;
    }
}
