/*
 * Holds the settings a verification client reads at run time, created once through the nested
 * Builder. The caller sets app identity, credentials, handlers and options on the Builder, then
 * calls build with a Context. build resolves the Application, attaches a LifecycleObserver, and
 * then runs the private constructor, which copies the builder's fields and derives the locale and
 * the URL-encoded brand and model. After that, getters serve the values with fallbacks:
 * credentials come from a CredentialProvider, the locale from the JVM default, and the current
 * Activity from an ActivityProvider or the observer. A few setters can swap keys, region, provider
 * and network handler after building.
 */
package com.bytedance.bdturing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import unnamed.EventCallback;
import unnamed.IdentityThemeConfig;
import unnamed.LifecycleObserver;

import com.bytedance.bdturing.identityverify.VerifyStarter;
import com.bytedance.bdturing.setting.JsonHandler;
import com.bytedance.bdturing.ttnet.HttpRequester;
import com.bytedance.bdturing.twiceverify.VerifyHandler;

public class BdTuringConfig {

    /**
     * sdk version
     */
    private String sdkVersion = "3.1.0.cn";

    /**
     * platform
     */
    private String platform = "Android";

    /**
     * Raw platform values. The constructor replaces brand and model with URL-encoded forms, so
     * these raw values remain only if encoding throws.
     */
    private String osVersion = Build.VERSION.SDK_INT + "";
    private String brand = Build.BRAND;
    private String model = Build.MODEL;

    /**
     * Set once in the constructor, either from the builder or from the JVM default locale trimmed
     * to language and country.
     */
    private String locale;

    /** app key */
    private String appKey;

    private String channel;

    /** app id */
    private String appId;

    private String appVersion;

    /** app name */
    private String appName;

    private String deviceId;
    private String installId;

    private String accessKey;
    private String secretKey;
    private String deviceToken;

    /**
     * 业务方userID
     */
    private String userId;

    private Context context;

    /**
     * region
     */
    private Region region;

    private EventListener callback;
    private EventCallback eventCallback;
    /** 网络请求接口 */
    private HttpRequester netDepend;
    private VerifyHandler twiceVerifyDepend;
    private VerifyStarter identityVerifyDepend;

    private ActivityProvider activityHolder;

    private HashMap<Integer, Pair<String, String>> pairMap = new HashMap<>();

    private int errorCode;

    private String scene;
    private boolean verbose = false;

    private String host;

    private String strategyName;
    private boolean debugMode = true;
    private JSONObject jsonConfig = null;
    private JSONObject jsonHeader = null;
    private JSONObject jsonParams = null;
    private JSONObject jsonExtra = null;
    private JSONObject jsonUser = null;
    private JSONObject jsonDevice = null;
    private JSONObject jsonApp = null;
    private JSONObject jsonNetwork = null;
    private JSONObject jsonRisk = null;
    private JSONObject jsonSecurity = null;
    private JSONObject jsonTrace = null;
    private JSONObject jsonError = null;
    private JSONObject jsonState = null;
    private ConcurrentHashMap<Integer, JSONObject> jsonCache = new ConcurrentHashMap<>();

    private boolean debuggable;
    private boolean httpsEnabled;
    private JsonHandler settings;
    private boolean autoVerify;
    private boolean offline;
    /**
     * Null when build received a null Context or no Application could be found from it;
     * getActivity then depends on activityHolder alone.
     */
    private final LifecycleObserver lifecycleObserver;
    private CredentialProvider infoProvider;
    private IdentityThemeConfig identityThemeConfig;

    private int retryTimes;
    private int timeoutSeconds;

    /**
     * Copies builder values into this instance, so later changes to the builder do not reach an
     * already built config.
     */
    private BdTuringConfig(Builder builder) {
        region = builder.region;
        appKey = builder.appKey;
        appId = builder.appId;
        channel = builder.channel;
        deviceId = builder.deviceId;
        installId = builder.installId;
        appName = builder.appName;
        appVersion = builder.appVersion;
        Locale jvmLocale = Locale.getDefault();
        // An empty or null builder locale falls back to the JVM default, for example "zh_CN".
        locale = TextUtils.isEmpty(builder.locale) ? jvmLocale.toString() : builder.locale;
        callback = builder.callback;
        netDepend = builder.netDepend;
        twiceVerifyDepend = builder.twiceVerifyDepend;
        retryTimes = builder.retryTimes;
        timeoutSeconds = builder.timeoutSeconds;
        activityHolder = builder.activityHolder;

        // Only a locale taken from the JVM default is trimmed to its first two underscore parts.
        // "en_US_POSIX" splits into three parts and becomes "en_US", while "en_US", or a
        // caller-supplied "en_US_POSIX", stays unchanged.
        if (TextUtils.isEmpty(builder.locale) && locale != null) {
            String[] split = locale.split("_");
            if (split != null && split.length > 2) {
                locale = split[0] + "_" + split[1];
            }
        }

        // Encodes with UTF-8, so a brand such as "My Phone" becomes "My+Phone". If encoding
        // throws, the trace is printed and the raw Build values from the field initializers stay.
        try {
            brand = URLEncoder.encode(Build.BRAND, "utf-8");
            model = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        accessKey = builder.accessKey;
        secretKey = builder.secretKey;
        deviceToken = builder.deviceToken;
        userId = builder.userId;
        context = builder.context;
        debuggable = builder.debuggable;
        httpsEnabled = builder.httpsEnabled;
        settings = builder.settings;
        autoVerify = builder.autoVerify;
        offline = builder.offline;
        lifecycleObserver = builder.lifecycleObserver;
        infoProvider = builder.infoProvider;
        identityVerifyDepend = builder.identityVerifyDepend;
        identityThemeConfig = builder.identityThemeConfig;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public Region getRegion() {
        return region;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppId() {
        return appId;
    }

    @Deprecated
    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** device info */
    public String getInstallId() {
        return installId;
    }

    @Deprecated
    public String getBrand() {
        return brand;
    }

    @Deprecated
    public String getModel() {
        return model;
    }

    @Deprecated
    public String getOsVersion() {
        return osVersion;
    }

    public Context getContext() {
        return context;
    }

    /**
     * An ActivityProvider, when set, takes priority over the lifecycle observer. If neither yields
     * an Activity, the result is null, so callers must handle the null case.
     */
    public Activity getActivity() {
        if (activityHolder != null) {
            return activityHolder.getActivity();
        }
        if (lifecycleObserver != null && lifecycleObserver.activity != null) {
            return lifecycleObserver.activity.get();
        }
        return null;
    }

    /**
     * Returns null for a type with no entry in the map.
     */
    public Pair<String,String> getPair(int type) {
        return pairMap.get(type);
    }

    /**
     * A non-empty accessKey from the builder or setAccessKey wins. Otherwise the provider is asked
     * on every call, so its current value is used. Without a provider the result is "" rather than
     * null.
     */
    public String getAccessKeyOrDefault() {
        String aKey = accessKey;
        if (TextUtils.isEmpty(aKey)) {
            if (infoProvider != null) {
                aKey = infoProvider.getAccessKey();
            } else {
                aKey = "";
            }
        }
        return aKey;
    }

    /**
     * Same fallback order as getAccessKeyOrDefault: stored value, then provider, then "".
     */
    public String getSecretKeyOrDefault() {
        String sKey = secretKey;
        if (TextUtils.isEmpty(sKey)) {
            if (infoProvider != null) {
                sKey = infoProvider.getSecretKey();
            } else {
                sKey = "";
            }
        }
        return sKey;
    }

    /**
     * Same fallback order as the key getters; CredentialProvider's own default token is "".
     */
    public String getDeviceTokenOrDefault() {
        String token = deviceToken;

        if (TextUtils.isEmpty(token)) {
            if (infoProvider != null) {
                token = infoProvider.getDeviceToken();
            } else {
                token = "";
            }
        }
        return token;
    }

    /**
     * Falls back to the JVM default again if the stored locale is empty, and maps null to "", so
     * callers never receive null. The catch returns whatever was read before the failure.
     */
    public String getLocale() {
        String localeLocal = "";
        try {
            localeLocal = locale;
            if (TextUtils.isEmpty(localeLocal)) {
                localeLocal = Locale.getDefault().toString();
            }
            return localeLocal == null ? "" : localeLocal;
        } catch (Exception e) {
            return localeLocal == null ? "" : localeLocal;
        }
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    @Deprecated
    public boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Reads from a concurrent map and returns null for a type with no entry.
     */
    public JSONObject getJson(int type) {
        return jsonCache.get(type);
    }

    public EventListener getCallback() {
        return callback;
    }

    /**
     * Replaces the network handler given to the builder, so later readers of getNetDepend see the
     * new one.
     */
    public void setNetDepend(HttpRequester netDepend) {
        this.netDepend = netDepend;
    }

    public HttpRequester getNetDepend() {
        return netDepend;
    }

    @Deprecated
    public int getErrorCode() {
        return errorCode;
    }

    @Deprecated
    public String getScene() {
        return scene;
    }

    @Deprecated
    public boolean isVerbose() {
        return verbose;
    }

    @Deprecated
    public String getHost() {
        return host;
    }

    @Deprecated
    public boolean isDebugMode() {
        return debugMode;
    }

    @Deprecated
    public String getStrategyName() {
        return strategyName;
    }

    public VerifyHandler getTwiceVerifyDepend() {
        return twiceVerifyDepend;
    }

    /**
     * Overrides the builder's key after building. Setting it to empty or null makes
     * getAccessKeyOrDefault fall back to the CredentialProvider again.
     */
    public BdTuringConfig setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    /**
     * Overrides the builder's secret. An empty or null value lets getSecretKeyOrDefault fall back
     * to the provider.
     */
    public BdTuringConfig setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    @Deprecated
    public BdTuringConfig setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    @Deprecated
    public int getLegacyCode() {
        return 0;
    }

    public BdTuringConfig setRegion(Region region) {
        this.region = region;
        return this;
    }

    public JsonHandler getSettings() {
        return settings;
    }

    public boolean isAutoVerify() {
        return autoVerify;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Consulted by the OrDefault getters only when the matching stored value is empty.
     */
    public BdTuringConfig setInfoProvider(CredentialProvider infoProvider) {
        this.infoProvider = infoProvider;
        return this;
    }

    public IdentityThemeConfig getIdentityThemeConfig() {
        return identityThemeConfig;
    }

    public EventCallback getEventCallback() {
        return eventCallback;
    }

    /**
     * Lazily creates a default VerifyStarter by reflection when none was supplied, and caches it
     * in the field. If loading or instantiating fails, the error is printed and null is returned;
     * the next call tries again because the field is still null.
     */
    public VerifyStarter getIdentityVerifyDepend() {
        if (identityVerifyDepend == null) {
            try {
                identityVerifyDepend = (VerifyStarter) Class.forName("com.bytedance.bdturing.identity_verify_adapter.DefaultIdentityVerifyDepend").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return identityVerifyDepend;
    }


    /**
     * Each constant carries a short code, which getName returns.
     */
    public enum Region {
        REGION_CN("cn"),
        REGION_SINGAPOER("sg"),
        REGION_USA_EAST("va"),
        REGION_INDIA("in"),
        REGION_BOE("boe");

        private String mName;
        Region(String name) {
            mName = name;
        }
        public String getName() {
            return mName;
        }
    }

    /**
     * Defaults: REGION_CN, an empty appName, debuggable, HTTPS and auto verify on, offline off, a
     * 6-second timeout and 4 retries. Fields without a setter here keep these defaults or null.
     */
    public static class Builder {
        private Region region = Region.REGION_CN;
        private String appKey;
        private String appId;
        private String channel;
        private String deviceId;
        private String installId;
        private String appName = "";
        private String appVersion;
        private String locale;
        private String accessKey;
        private String secretKey;
        private String deviceToken;
        private String userId;
        private Context context;
        private boolean debuggable = true;
        private boolean httpsEnabled = true;
        private JsonHandler settings;
        private boolean autoVerify = true;
        private boolean offline = false;
        private VerifyStarter identityVerifyDepend;

        private EventListener callback;
        private HttpRequester netDepend;
        private VerifyHandler twiceVerifyDepend;

        private ActivityProvider activityHolder;
        private LifecycleObserver lifecycleObserver;
        private CredentialProvider infoProvider;
        private IdentityThemeConfig identityThemeConfig;

        private int timeoutSeconds = 6;
        private int retryTimes = 4;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setIdentityThemeConfig(IdentityThemeConfig identityThemeConfig) {
            this.identityThemeConfig = identityThemeConfig;
            return this;
        }

        public Builder setInstallId(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public Builder setSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public Builder setCallback(EventListener callback) {
            this.callback = callback;
            return this;
        }

        public Builder setNetDepend(HttpRequester netDepend) {
            this.netDepend = netDepend;
            return this;
        }

        public Builder setTwiceVerifyDepend(VerifyHandler twiceVerifyDepend) {
            this.twiceVerifyDepend = twiceVerifyDepend;
            return this;
        }

        /**
         * Application and Activity are checked before ContextWrapper because both are
         * ContextWrapper subclasses. Any other wrapper is unwrapped recursively through
         * getBaseContext until one of them is found. A chain that ends in a plain Context, or a
         * null Context, yields null.
         */
        private Application findApplication(Context context) {
            if (context == null) {
                return null;
            }
            if (context instanceof Application) {
                return (Application) context;
            }
            if (context instanceof Activity) {
                return ((Activity)context).getApplication();
            }
            if (context instanceof ContextWrapper) {
                return findApplication(((ContextWrapper)context).getBaseContext());
            }
            return null;
        }

        /**
         * Call last: it stores the Context and tries to attach a LifecycleObserver before the
         * constructor copies the fields. Each call returns a new config. When no Application is
         * found, an observer from an earlier build on the same builder is kept.
         */
        public BdTuringConfig build(Context context) {
            this.context = context;
            initActivityTracker(context);
            return new BdTuringConfig(this);
        }

        /**
         * Skips observer creation for a null Context or when no Application can be resolved, which
         * leaves getActivity relying on activityHolder.
         */
        private void initActivityTracker(Context context) {
            if (context == null) {
                return;
            }
            Application application = findApplication(context);
            if (application != null) {
                lifecycleObserver = new LifecycleObserver(application);
            }
        }
    }

}
