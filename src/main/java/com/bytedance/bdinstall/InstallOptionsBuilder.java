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
 * Collects install options and validates them in build(). Fields are package-private, so
 * InstallConfig reads them directly.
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
     * Starts with the default retry policy, so build() never passes a null policy.
     */
    RetryPolicy dataTransformer = new RetryPolicy.DefaultPolicy();

    NetworkClient networkClient;
    JsonCallback2 eventDepend;
    String appKey;
    boolean enableNetwork;
    boolean enableAutoActivate;
    String uuid;

    public InstallOptionsBuilder setContext(Context context) {
        this.appContext = context;
        return this;
    }

    public InstallOptionsBuilder setAppId(int i) {
        this.appId = i;
        return this;
    }

    public InstallOptionsBuilder setAppName(String str) {
        this.appName = str;
        return this;
    }

    public InstallOptionsBuilder setEnableNetwork(boolean z) {
        this.enableNetwork = z;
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

    public InstallOptionsBuilder setAppKey(String str) {
        this.appKey = str;
        return this;
    }

    public InstallOptionsBuilder setAutoTrack(boolean z) {
        this.autoTrack = z;
        return this;
    }

    public InstallOptionsBuilder setChannel(String str) {
        this.channel = str;
        return this;
    }

    public InstallOptionsBuilder setEnableMultiProcess(boolean z) {
        this.enableMultiProcess = z;
        return this;
    }

    public InstallOptionsBuilder setChannelName(String str) {
        this.channelName = str;
        return this;
    }

    /**
     * This writes process-wide static state in InstallUtils right away, not at build(). It affects
     * every later isMainProcess call even if build() is never reached.
     */
    public InstallOptionsBuilder setMainProcessFlag(boolean z) {
        InstallUtils.setMainProcess(z);
        return this;
    }

    public InstallOptionsBuilder setEnableAb(boolean z) {
        this.enableAb = z;
        return this;
    }

    public InstallOptionsBuilder setAppRegion(String str) {
        this.appRegion = str;
        return this;
    }

    @Deprecated
    public InstallOptionsBuilder setDisplayName(String str) {
        this.displayName = str;
        return this;
    }

    public InstallOptionsBuilder setEnableDebug(boolean z) {
        this.enableDebug = z;
        return this;
    }

    public InstallOptionsBuilder setUpdateTime(long j) {
        this.updateTime = j;
        return this;
    }

    public InstallOptionsBuilder setInstallTime(long j) {
        this.installTime = j;
        return this;
    }

    public InstallOptionsBuilder setLaunchTime(long j) {
        this.launchTime = j;
        return this;
    }

    public InstallOptionsBuilder setLanguage(String str) {
        this.language = str;
        return this;
    }

    public InstallOptionsBuilder setEnableCache(boolean z) {
        this.enableCache = z;
        return this;
    }

    public InstallOptionsBuilder setRegion(String str) {
        this.region = str;
        return this;
    }

    /**
     * Accepted for compatibility only; the argument is ignored.
     */
    @Deprecated
    public InstallOptionsBuilder ignoreLegacyFlag(boolean z) {
        return this;
    }

    public InstallOptionsBuilder setVersionCode(String str) {
        this.versionCode = str;
        return this;
    }

    public InstallOptionsBuilder setEnableUpload(boolean z) {
        this.enableUpload = z;
        return this;
    }

    public InstallOptionsBuilder setVersionName(String str) {
        this.versionName = str;
        return this;
    }

    public InstallOptionsBuilder setEnableSecurity(boolean z) {
        this.enableSecurity = z;
        return this;
    }

    public InstallOptionsBuilder setEnableReport(boolean z) {
        this.enableReport = z;
        return this;
    }

    public InstallOptionsBuilder setEnableSnapshot(boolean z) {
        this.enableSnapshot = z;
        return this;
    }

    public InstallOptionsBuilder setEnableCrashReport(boolean z) {
        this.enableCrashReport = z;
        return this;
    }

    public InstallOptionsBuilder setEnableStrict(boolean z) {
        this.enableStrict = z;
        return this;
    }

    public InstallOptionsBuilder setAccount(Account account) {
        this.account = account;
        return this;
    }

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

    public InstallOptionsBuilder setCustomHeader(JSONObject header) {
        this.customHeader = header;
        return this;
    }

    public InstallOptionsBuilder setSensor(SensorProvider sensorProvider) {
        this.sensor = sensorProvider;
        return this;
    }

    /**
     * Context, a positive appId and a non-empty appKey are required first, then a non-empty
     * appName. Outside debug logging, a network client and an event depend are also mandatory.
     */
    public InstallConfig build() {
        if (appContext == null || appId <= 0 || TextUtils.isEmpty(appKey)) {
            // The message shows whether the context was missing, plus the raw appId and appKey, so
            // the failing field can be told apart.
            throw new IllegalArgumentException(
                    "parameters error:" + (appContext == null) + ", " + appId + ", " + appKey);
        } else if (TextUtils.isEmpty(appName)) {
            throw new IllegalArgumentException("appName is empty");
        } else {
            // With debug logging on, the network client and event depend may be left null, so
            // InstallConfig must cope with their absence in that mode.
            if (!Logger2.isDebugEnabled()) {
                if (networkClient == null) {
                    throw new IllegalArgumentException("please set network client");
                } else if (eventDepend == null) {
                    throw new IllegalArgumentException("please set event depend");
                }
            }
            // An empty display name falls back to the appKey, which has already been checked to be
            // non-empty.
            if (TextUtils.isEmpty(displayName)) {
                displayName = appKey;
            }
            // The telephony manager is fetched only if unset, from the context that was checked
            // above. getSystemService may still return null on devices without telephony.
            if (this.telephonyManager == null) {
                this.telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            }
            // This is a global side effect: the stats manager gets the appId on every successful
            // build, before the config exists.
            StatsManager.getInstance().setAppId(appId);
            return new InstallConfig(this);
        }
    }

    /**
     * Defaults used when the matching setter is never called. Several have no setter here and keep
     * these values.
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

    public boolean enableStrict = false;
    boolean enableCrashReport = true;
}
