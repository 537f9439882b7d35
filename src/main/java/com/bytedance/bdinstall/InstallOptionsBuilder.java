/*
 * Collects install settings through chained setters, then validates them in build() and passes the
 * builder itself to the InstallConfig constructor. Each setter stores one value and returns the
 * same builder, except setMainProcessFlag, which writes straight into InstallUtils' static
 * main-process flag, so it takes effect process-wide at call time. build() also fills in two
 * values left unset, the display name and the TelephonyManager. It then records the app id with
 * StatsManager before constructing the config. Flags declared near the end carry defaults that
 * hold whether or not their setters are called.
 */
package com.bytedance.bdinstall;

import android.accounts.Account;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import unnamed.IdProvider;
import unnamed.ResultCallback2;
import unnamed.RetryPolicy;
import unnamed.SensorProvider;
import unnamed.StatsManager;
import unnamed.TelephonyInfoProvider;

/**
 * Fields are package-private so same-package classes can read them directly; several field names
 * differ from their declared types (encryptor holds a DeviceInfo, dataProvider an Encryptor), so
 * go by the type when wiring values.
 */
public class InstallOptionsBuilder {

    Context appContext;
    int appId;
    String appName;
    String displayName;
    String appRegion;
    boolean enableAb;
    String language;
    String region;

    String versionCode;
    String versionName;
    long updateTime;
    long installTime;
    long launchTime;
    SensorProvider sensor;
    TelephonyInfoProvider idStore;
    InstallIdStore idStorage;
    HeaderGenerator headerGenerator;
    Encryptor dataProvider;
    /**
     * Left null until build(), which looks it up from appContext only if it is still null.
     */
    TelephonyManager telephonyManager;
    ParamsProvider deviceInfoProvider;
    Account account;
    Map<String, Object> extraParams;
    Logger3 idProvider;
    boolean enableCache;
    boolean enableSecurity;
    IdProvider parser;
    ResultCallback2 appLogParser;
    ContextValueProvider listener;
    JSONObject customHeader;
    String channel;
    String channelName;
    boolean autoTrack;
    String sdkVersion;
    boolean enableDebug;

    DeviceInfo encryptor;
    /**
     * Starts as RetryPolicy.DefaultPolicy at construction, so unlike the other reference fields it
     * is non-null before any setter runs.
     */
    RetryPolicy dataTransformer = new RetryPolicy.DefaultPolicy();

    NetworkClient networkClient;
    JsonCallback2 eventDepend;
    String appKey;
    boolean enableNetwork;
    boolean enableAutoActivate;
    String uuid;

    /**
     * build() only checks this for null; the context is stored as given, not converted to the
     * application context.
     */
    public InstallOptionsBuilder setContext(Context context) {
        this.appContext = context;
        return this;
    }

    /**
     * Must be greater than zero by build(), so the int default of 0 fails validation.
     */
    public InstallOptionsBuilder setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public InstallOptionsBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public InstallOptionsBuilder setEnableNetwork(boolean enableNetwork) {
        this.enableNetwork = enableNetwork;
        return this;
    }

    public InstallOptionsBuilder setNetworkClient(NetworkClient networkClient) {
        this.networkClient = networkClient;
        return this;
    }

    public InstallOptionsBuilder setEventDepend(JsonCallback2 jsonCallback2) {
        this.eventDepend = jsonCallback2;
        return this;
    }

    /**
     * Required non-empty at build(), and also used as the display name when none is set.
     */
    public InstallOptionsBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public InstallOptionsBuilder setAutoTrack(boolean autoTrack) {
        this.autoTrack = autoTrack;
        return this;
    }

    public InstallOptionsBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public InstallOptionsBuilder setEnableMultiProcess(boolean enableMultiProcess) {
        this.enableMultiProcess = enableMultiProcess;
        return this;
    }

    public InstallOptionsBuilder setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    /**
     * Stores nothing in the builder: InstallUtils.isMainProcess returns this value from now on for
     * every caller, skipping process-name detection, even if build() is never called.
     */
    public InstallOptionsBuilder setMainProcessFlag(boolean mainProcess) {
        InstallUtils.setMainProcess(mainProcess);
        return this;
    }

    public InstallOptionsBuilder setEnableAb(boolean enableAb) {
        this.enableAb = enableAb;
        return this;
    }

    public InstallOptionsBuilder setAppRegion(String appRegion) {
        this.appRegion = appRegion;
        return this;
    }

    /**
     * A null or empty name here is replaced by appKey in build().
     */
    @Deprecated
    public InstallOptionsBuilder setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public InstallOptionsBuilder setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public InstallOptionsBuilder setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public InstallOptionsBuilder setInstallTime(long installTime) {
        this.installTime = installTime;
        return this;
    }

    public InstallOptionsBuilder setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
        return this;
    }

    public InstallOptionsBuilder setLanguage(String language) {
        this.language = language;
        return this;
    }

    public InstallOptionsBuilder setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
        return this;
    }

    public InstallOptionsBuilder setRegion(String region) {
        this.region = region;
        return this;
    }

    @Deprecated
    public InstallOptionsBuilder ignoreLegacyFlag(boolean legacyFlag) {
        return this;
    }

    public InstallOptionsBuilder setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public InstallOptionsBuilder setEnableUpload(boolean enableUpload) {
        this.enableUpload = enableUpload;
        return this;
    }

    public InstallOptionsBuilder setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public InstallOptionsBuilder setEnableSecurity(boolean enableSecurity) {
        this.enableSecurity = enableSecurity;
        return this;
    }

    public InstallOptionsBuilder setEnableReport(boolean enableReport) {
        this.enableReport = enableReport;
        return this;
    }

    public InstallOptionsBuilder setEnableSnapshot(boolean enableSnapshot) {
        this.enableSnapshot = enableSnapshot;
        return this;
    }

    public InstallOptionsBuilder setEnableCrashReport(boolean enableCrashReport) {
        this.enableCrashReport = enableCrashReport;
        return this;
    }

    public InstallOptionsBuilder setEnableStrict(boolean enableStrict) {
        this.enableStrict = enableStrict;
        return this;
    }

    public InstallOptionsBuilder setAccount(Account account) {
        this.account = account;
        return this;
    }

    /**
     * Keeps the caller's map reference, so later changes to that map are visible through this
     * builder.
     */
    public InstallOptionsBuilder setExtraParams(Map<String, Object> map) {
        this.extraParams = map;
        return this;
    }

    public InstallOptionsBuilder setDataProvider(Encryptor encryptor) {
        this.dataProvider = encryptor;
        return this;
    }

    public InstallOptionsBuilder setDeviceInfoProvider(ParamsProvider deviceInfoProvider) {
        this.deviceInfoProvider = deviceInfoProvider;
        return this;
    }

    public InstallOptionsBuilder setEncryptor(DeviceInfo deviceInfo) {
        this.encryptor = deviceInfo;
        return this;
    }

    public InstallOptionsBuilder setListener(ContextValueProvider contextValueProvider) {
        this.listener = contextValueProvider;
        return this;
    }

    public InstallOptionsBuilder setIdProvider(Logger3 logger3) {
        this.idProvider = logger3;
        return this;
    }

    public InstallOptionsBuilder setIdStorage(InstallIdStore installIdStore) {
        this.idStorage = installIdStore;
        return this;
    }

    public InstallOptionsBuilder setIdStore(TelephonyInfoProvider telephonyInfoProvider) {
        this.idStore = telephonyInfoProvider;
        return this;
    }

    public InstallOptionsBuilder setParser(IdProvider idProvider) {
        this.parser = idProvider;
        return this;
    }

    /**
     * Keeps the caller's JSONObject reference, not a copy.
     */
    public InstallOptionsBuilder setCustomHeader(JSONObject header) {
        this.customHeader = header;
        return this;
    }

    public InstallOptionsBuilder setSensor(SensorProvider sensorProvider) {
        this.sensor = sensorProvider;
        return this;
    }

    /**
     * Checks run in a fixed order and the first failure throws IllegalArgumentException; passing
     * them mutates this builder (displayName, telephonyManager) before the config is created, so a
     * second build() sees those filled values.
     */
    public InstallConfig build() {
        // Example: a null context, appId 0 and a null appKey give the message "parameters
        // error:true, 0, null".
        if (appContext == null || appId <= 0 || TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException(
                    "parameters error:" + (appContext == null) + ", " + appId + ", " + appKey);
        } else if (TextUtils.isEmpty(appName)) {
            throw new IllegalArgumentException("appName is empty");
        } else {
            // With debug logging enabled, a missing network client or event depend is accepted, so
            // a debug build can pass here and still hold nulls that a release build rejects.
            if (!Logger2.isDebugEnabled()) {
                if (networkClient == null) {
                    throw new IllegalArgumentException("please set network client");
                } else if (eventDepend == null) {
                    throw new IllegalArgumentException("please set event depend");
                }
            }
            // Example: with displayName unset and appKey "k1", displayName becomes "k1".
            if (TextUtils.isEmpty(displayName)) {
                displayName = appKey;
            }
            if (this.telephonyManager == null) {
                this.telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            }
            // Runs before the InstallConfig constructor, so the app id is recorded even if that
            // constructor later throws.
            StatsManager.getInstance().setAppId(appId);
            return new InstallConfig(this);
        }
    }

    /**
     * Field initializers run when the builder is constructed, before any setter, so these defaults
     * apply even though they are declared after build().
     */
    boolean enableCollect = true;
    boolean enableRetry = false;
    boolean enableLaunch = true;
    boolean enableMultiProcess = false;
    boolean enableDeviceId = true;
    boolean enableUpload = true;
    boolean enableReport = false;
    boolean enableSync = false;
    boolean enableSnapshot = true;

    boolean enableTrace = false;
    boolean enableAnalytics = true;

    /**
     * Public, so it can also be written directly without setEnableStrict.
     */
    public boolean enableStrict = false;
    boolean enableCrashReport = true;
}
