/*
 * Holds the configuration the settings system reads, fixed after build except for the settings
 * tag. A Builder checks the required inputs, fills in defaults and packs every value into a
 * private ConfigData, which SettingsConfig exposes through plain getters. The kept context is
 * always application-level, so a config can outlive the component it was built from. The settings
 * tag is the one value that can change later, through a package-private setter that
 * SettingsManager calls while it initializes.
 */
package com.bytedance.news.common.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.model.SettingsRecord;
import com.bytedance.news.common.settings.api.request.RequestV3Service;
import com.bytedance.news.common.settings.internal.SettingsProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.AutoTestReporter;
import unnamed.Logger;
import unnamed.PreferenceFactory;
import unnamed.PullPolicy;
import unnamed.RequestService;
import unnamed.SettingsLoader;
import unnamed.StorageFactory;
import unnamed.SettingsReporter;

public class SettingsConfig implements SettingsProvider {
    /**
     * Every builder value lives here; SettingsConfig only forwards reads, and setSettingsTag
     * writes through to it.
     */
    private ConfigData data;
    private Context context;
    private RequestService requestService;

    private SettingsConfig(Context context, RequestService requestService, ConfigData data) {
        this.context = context;
        this.requestService = requestService;
        this.data = data;
    }

    public Context getContext() {
        return this.context;
    }

    public RequestService getRequestService() {
        return this.requestService;
    }

    public SettingsLoader getStorage() {
        return this.data.storage;
    }

    public Executor getExecutor() {
        return this.data.executor;
    }

    public long getPullInterval() {
        return this.data.pullInterval;
    }

    public long getMinRequestInterval() {
        return this.data.minRequestInterval;
    }

    /**
     * Returns null when no PreferenceFactory was configured, so callers must handle a missing
     * preferences object; otherwise the factory receives all four arguments unchanged.
     */
    public SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean crossProcess) {
        SharedPreferences sharedPreferences = null;
        if (this.data.preferenceFactory != null) {
            sharedPreferences = this.data.preferenceFactory.getSharedPreferences(context, name, mode, crossProcess);
        }
        return sharedPreferences;
    }

    public Logger getLogger() {
        return this.data.logger;
    }

    public boolean isMainProcess() {
        return this.data.mainProcess;
    }

    public boolean isAsyncUpdate() {
        return this.data.asyncUpdate;
    }

    public boolean isCacheEnabled() {
        return this.data.cacheEnabled;
    }

    public int getCacheVersion() {
        return this.data.cacheVersion;
    }

    public boolean isFirstLaunch() {
        return this.data.firstLaunch;
    }

    public AutoTestReporter getErrorHandler() {
        return this.data.errorHandler;
    }

    public SettingsRecord getDeviceInfo() {
        return this.data.deviceInfo;
    }

    public RequestV3Service getRequestV3Service() {
        return this.data.requestV3Service;
    }

    public boolean isTestMode() {
        return this.data.testMode;
    }

    /**
     * Satisfies SettingsProvider.getConfig by returning the configured update listener, which may
     * be null.
     */
    @Override
    public SettingsReporter getConfig() {
        return this.data.updateListener;
    }

    public boolean isEncrypted() {
        return this.data.encrypted;
    }

    public String getSettingsTag() {
        return this.data.settingsTag;
    }

    /**
     * Package-private so only this package can change the tag; SettingsManager sets it before
     * publishing the config and later uses it as the key for cache-store lookups.
     */
    void setSettingsTag(String settingsTag) {
        this.data.settingsTag = settingsTag;
    }

    /**
     * Collects values through chained setters and turns them into a SettingsConfig in build, which
     * rejects missing required inputs and fills in defaults for any optional ones still unset.
     */
    public static class Builder {
        private Context context;
        private RequestService requestService;
        private SettingsLoader storage;
        private Executor executor;
        /**
         * A negative value means unset: build replaces any negative interval with its default,
         * while zero is kept and so imposes no wait between pulls.
         */
        private long pullInterval = -1;
        private long minRequestInterval = -1;
        private String callerName;
        private PreferenceFactory preferenceFactory;
        private Logger logger;
        /**
         * Defaults to true, so pulls are allowed unless the caller marks the process as secondary;
         * SettingsManager refuses requests when a provider config reports false.
         */
        private boolean mainProcess = true;
        private PullPolicy pullPolicy;
        /**
         * Defaults to true, matching the ConfigData default.
         */
        private boolean asyncUpdate = true;
        private boolean cacheEnabled;
        private int cacheVersion;
        private boolean firstLaunch;
        private AutoTestReporter errorHandler = null;
        private SettingsRecord deviceInfo;
        private RequestV3Service requestV3Service;
        private boolean testMode;
        private SettingsReporter updateListener;
        private boolean encrypted;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setRequestService(RequestService requestService) {
            this.requestService = requestService;
            return this;
        }

        public Builder setMainProcess(boolean mainProcess) {
            this.mainProcess = mainProcess;
            return this;
        }

        public Builder setPullPolicy(PullPolicy pullPolicy) {
            this.pullPolicy = pullPolicy;
            return this;
        }

        /**
         * Context and requestService are mandatory and cause an IllegalArgumentException when
         * null; every other value is optional.
         */
        public SettingsConfig build() {
            if (this.context == null) {
                throw new IllegalArgumentException("context不能为空");
            }
            if (this.requestService == null) {
                throw new IllegalArgumentException("requestService不能为空");
            }
            if (this.storage == null) {
                this.storage = new StorageFactory();
            }
            // A cached pool creates threads as needed, so updateSettings calls queued from several
            // places never wait behind one another.
            if (this.executor == null) {
                this.executor = Executors.newCachedThreadPool();
            }
            // 3600000 ms is one hour and 120000 ms is two minutes; for example, a pullInterval of
            // -1 becomes 3600000, while a pullInterval of 0 stays 0.
            if (this.pullInterval < 0) {
                this.pullInterval = 3600000;
            }
            if (this.minRequestInterval < 0) {
                this.minRequestInterval = 120000;
            }
            ConfigData configData = new ConfigData();
            configData.storage = this.storage;
            configData.executor = this.executor;
            configData.pullInterval = this.pullInterval;
            configData.minRequestInterval = this.minRequestInterval;
            configData.callerName = this.callerName;
            configData.preferenceFactory = this.preferenceFactory;
            configData.logger = this.logger;
            configData.mainProcess = this.mainProcess;
            configData.asyncUpdate = this.asyncUpdate;
            configData.cacheEnabled = this.cacheEnabled;
            configData.pullPolicy = this.pullPolicy;
            configData.errorHandler = this.errorHandler;
            configData.cacheVersion = this.cacheVersion;
            configData.firstLaunch = this.firstLaunch;
            configData.errorHandler = this.errorHandler;
            configData.deviceInfo = this.deviceInfo;
            configData.requestV3Service = this.requestV3Service;
            configData.testMode = this.testMode;
            configData.updateListener = this.updateListener;
            configData.encrypted = this.encrypted;
            // An Application is kept as it is; any other context is swapped for its application
            // context so the config does not hold a short-lived component.
            if (this.context instanceof Application) {
                return new SettingsConfig(this.context, this.requestService, configData);
            }
            return new SettingsConfig(this.context.getApplicationContext(), this.requestService, configData);
        }
    }

    /**
     * Plain mutable holder reachable only through SettingsConfig; mainProcess and asyncUpdate
     * default to true as in the builder, and settingsTag stays null until setSettingsTag runs.
     */
    private static class ConfigData {
        public String settingsTag;
        public SettingsLoader storage;
        public long pullInterval;
        public Executor executor;
        public long minRequestInterval;
        public String callerName;
        public PreferenceFactory preferenceFactory;
        public Logger logger;
        public PullPolicy pullPolicy;
        public boolean cacheEnabled;
        public RequestV3Service requestV3Service;
        public boolean firstLaunch;
        public int cacheVersion;
        public AutoTestReporter errorHandler;
        public SettingsRecord deviceInfo;
        public SettingsReporter updateListener;
        public boolean testMode;
        public boolean encrypted;
        public boolean mainProcess = true;
        public boolean asyncUpdate = true;
    }
}
