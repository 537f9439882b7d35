/*
 * Adapts an install and device-registration core to InstallService for one AppLog instance, and
 * also listens for device info results. start() turns the InitConfig into options on a builder,
 * wires a looper-bound executor, event forwarding, logging and a network wrapper, then builds the
 * config and hands it to the core. Most other methods forward to the core that getCore() creates
 * on first use. Device ID, install ID, ssid and device info are cached in fields that the
 * loadIds() observer and onResult() overwrite, and addConfigCallback() pairs config JSON with
 * device info before notifying its caller.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.AppSelector;
import com.bytedance.applog.Callback;
import com.bytedance.applog.InitConfig;
import com.bytedance.bdinstall.Encryptor;
import com.bytedance.bdinstall.ExecutorConfig;
import com.bytedance.bdinstall.HeaderRequest;
import com.bytedance.bdinstall.InstallCallback;
import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallFacade;
import com.bytedance.bdinstall.InstallOptionsBuilder;
import com.bytedance.bdinstall.InstallResult;
import com.bytedance.bdinstall.JsonCallback;
import com.bytedance.bdinstall.JsonCallback2;
import com.bytedance.bdinstall.Logger3;
import com.bytedance.bdinstall.IdObserver;
import com.bytedance.bdinstall.ResultListener;
import com.bytedance.bdinstall.ServerConfig;

import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Adapts the bdinstall core to InstallService and also receives device info results through
 * ResultListener.
 */
public final class InstallManager implements InstallService, ResultListener {
    /**
     * Supplies the context, logger, network client, data observer and app id used throughout, and
     * decides in getCore() which core instance is used.
     */
    private final AppLogInstance appLog;
    /**
     * Collects options only during start(). After the build it is set to null, so start() can run
     * once per instance; later readers must use installConfig.
     */
    private volatile InstallOptionsBuilder installBuilder = new InstallOptionsBuilder();

    /**
     * Created on first use by getCore() and never reset afterwards; volatile so the unlocked first
     * check sees a fully published core.
     */
    private volatile com.bytedance.bdinstall.InstallManager installCore;
    /**
     * Cache written both by getDeviceInfo() and by the onResult() callback; the last writer wins.
     */
    private InstallResult deviceInfo;
    /**
     * Overwritten by both loadIds() observer paths; getDeviceId() asks the core only while this is
     * null or empty.
     */
    private String deviceId;
    private String installId;
    private String ssid;
    /**
     * Built in start() and passed to the builder as its device info provider.
     */
    private HeaderCustomInfoProvider eventReporter;
    /**
     * Stays null until start() has built the config and applied it to the core.
     */
    private volatile InstallConfig installConfig;

    public InstallManager(final AppLogInstance appLog) {
        this.appLog = appLog;
    }

    @Override
    public void start(final ConfigStore initConfig, ServerConfig config, final Looper looper, final Callback callback) {
        // Every option below is read from this InitConfig; getAid() must parse as an int,
        // otherwise Integer.parseInt throws and start() stops before the core's state is updated.
        final InitConfig appConfig = initConfig.getConfig();
        eventReporter = new HeaderCustomInfoProvider(appLog);
        // Posting through this handler runs work on the thread of the given looper.
        final Handler handler = new Handler(looper);

        ExecutorConfig executorConfig = new ExecutorConfig();
        executorConfig.workExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Runs the command inline when the caller is already on that looper's thread, so
                // work does not queue behind the task that submitted it; any other thread posts it
                // to the handler.
                if (handler.getLooper() == Looper.myLooper()) {
                    command.run();
                } else {
                    handler.post(command);
                }
            }
        };
        executorConfig.looper = looper;
        // The executor and looper reach the core before the options are built, so the core is
        // already wired to this thread.
        getCore().applyConfig(executorConfig, appConfig.getAid());

        JsonCallback2 eventDepend = new JsonCallback2() {
            @Override
            public void onJsonResult(String label, JSONObject json) {
                // Events from the install component reach AppLog only while the isInstallEventEnabled() flag is
                // set; otherwise they are dropped.
                if (appConfig.isInstallEventEnabled()) {
                    appLog.onEvent(label, json);
                }
            }
        };

        // Maps each InitConfig value onto the builder. The app name feeds both the app name and
        // display name, and the channel feeds both the channel and channel name.
        installBuilder.setContext(appLog.getContext())
                .setAppName(appConfig.getAppName())
                .setEnableNetwork(appConfig.isNetworkEnabled())
                .setAppId(Integer.parseInt(appConfig.getAid()))
                .setAppKey(appConfig.getAppKey())
                .setLanguage(appConfig.getLanguage())
                .setRegion(appConfig.getRegionName())
                .setUpdateTime(appConfig.getUpdateTime())
                .setEventDepend(eventDepend)
                .setIdProvider(new Logger3() {
                    // Each level method logs the message at its own level, then logs it again at
                    // error level with the throwable when one is given.
                    @Override
                    public void logVerbose(String msg, Throwable e) {
                        appLog.getLogger().verbose(1, msg, new Object[0]);
                        if (null != e) {
                            appLog.getLogger().error(1, msg, e, new Object[0]);
                        }
                    }

                    @Override
                    public void logDebug(String msg, Throwable e) {
                        appLog.getLogger().debug(1, msg, new Object[0]);
                        if (null != e) {
                            appLog.getLogger().error(1, msg, e, new Object[0]);
                        }
                    }

                    @Override
                    public void logInfo(String msg, Throwable e) {
                        appLog.getLogger().info(1, msg, new Object[0]);
                        if (null != e) {
                            appLog.getLogger().error(1, msg, e, new Object[0]);
                        }
                    }

                    @Override
                    public void logWarn(String msg, Throwable e) {
                        appLog.getLogger().warn(1, msg, new Object[0]);
                        if (null != e) {
                            appLog.getLogger().error(1, msg, e, new Object[0]);
                        }
                    }

                    // Error logging passes the throwable through even when it is null.
                    @Override
                    public void logError(String msg, Throwable e) {
                        appLog.getLogger().error(1, msg, e, new Object[0]);
                    }
                })
                .setAutoTrack(appConfig.isAutoTrackEnabled())
                .setDisplayName(appConfig.getAppName())
                .setEnableDebug(appConfig.isLogEnable())
                .setVersionCode(appConfig.getVersionCode())
                .setAccount(appConfig.getAccount())
                .setExtraParams(appConfig.getExtraParams())

                .setEnableMultiProcess(appConfig.isMultiProcess())
                .setEnableAb(appLog.isAbEnabled())
                .setEncryptor(appConfig.getDeviceInfo())

                .setNetworkClient(new InstallRequestSender(appLog))

                .setChannel(appConfig.getChannel())
                .setInstallTime(appConfig.getInstallTime())
                .setAppRegion(appConfig.getAppRegion())
                .setListener(appConfig.getContextValueProvider())
                .setLaunchTime(appConfig.getLaunchTime())
                .setChannelName(appConfig.getChannel())
                .setEnableCache(appConfig.isCacheEnabled())
                .setEnableUpload(appConfig.isUploadEnabled())
                .setVersionName(appConfig.getVersionName())
                .ignoreLegacyFlag(appConfig.isLegacyEnabled())

                .setMainProcessFlag(appConfig.getProcess() == 1)
                .setIdStorage(appConfig.getIdStorage())
                .setDeviceInfoProvider(eventReporter)
                .setIdStore(appConfig.getTelephonyInfoProvider())
                .setEnableReport(appConfig.isReportEnabled())
                .setParser(appConfig.getIdParser())

                .setSensor(appConfig.getSensorProvider())
                .setEnableCrashReport(appConfig.isCrashReportEnabled())
                .setEnableSecurity(appConfig.isSecurityEnabled())

                .setCustomHeader(appConfig.getCustomHeader())

                .setEnableSnapshot(appConfig.isSnapshotEnabled())
                .setEnableStrict(appConfig.isStrictEnabled());

        if (appConfig.getEncryptor() != null) {
            // The wrapper reads getEncryptor() again on every call, so a later null returns an
            // empty array instead of failing.
            installBuilder.setDataProvider(new Encryptor() {
                @Override
                public byte[] encrypt(byte[] data, int dataType) {
                    Encryptor encrypt = appConfig.getEncryptor();
                    return encrypt != null ? encrypt.encrypt(data, dataType) : new byte[0];
                }
            });
        }

        if (callback != null) {
            // The caller gets the builder before build(), so options it sets here are part of the
            // config.
            callback.onResult(installBuilder);
        }

        // Locks on the class object, so builds from all InstallManager instances are serialized.
        // Building, updating the core, clearing the builder and publishing installConfig happen as
        // one step.
        synchronized (InstallManager.class) {
            InstallConfig localConfig = installBuilder.build();
            getCore().updateState(localConfig, config);
            installBuilder = null;
            installConfig = localConfig;
        }

        if (callback != null) {
            // Runs only after the core holds the new state.
            callback.onSuccess();
        }
    }

    @Override
    public void stop() {
        getCore().stop();
    }

    public InstallResult getDeviceInfo() {
        // The first non-null device info is cached and never refreshed here; only the InstallResult
        // callback below replaces it.
        if (deviceInfo == null) {
            // If the core returns null, nothing is cached and the next call asks again.
            deviceInfo = getCore().getConfig();
        }
        return deviceInfo;
    }

    @Override
    public String getDeviceId() {
        // Null and empty are both treated as missing, so an empty ID from the core is fetched
        // again on every call.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getCore().getDeviceId();
        }
        return deviceId;
    }

    @Override
    public String getSsid() {
        // Always read from device info, so this returns null whenever no info is available.
        InstallResult info = getDeviceInfo();
        return info != null ? info.ssid : null;
    }

    @Override
    public String getInstallId() {
        // Taken from device info rather than from the core's own ID getter; stays unset while info
        // is null.
        if (TextUtils.isEmpty(installId)) {
            InstallResult info = getDeviceInfo();
            installId = (info != null ? info.installId : null);
        }
        return installId;
    }

    @Override
    public void addConfigCallback(final ConfigCallback callback) {
        // The same gate is registered both as JSON callback and as result listener, so both
        // results meet in one state. This manager is its delegate, so its own cache is updated
        // too.
        CallbackGate gate = new CallbackGate(this, callback);
        getCore().requestRegister(true, (JsonCallback) gate);
        getCore().requestRegisterListener(true, (ResultListener) gate);
    }

    /**
     * Waits for both the config and the device info before the first success callback;
     * later results are passed on as updates.
     */
    private static class CallbackGate implements JsonCallback, ResultListener {
        /**
         * Gets every InstallResult before the gate stores it; here that is the enclosing manager.
         */
        private final ResultListener delegate;
        private final ConfigCallback callback;
        private JSONObject config;
        private InstallResult deviceInfo;
        /**
         * Flips to true once, at the first success; every later result goes to onUpdate instead.
         */
        private boolean delivered = false;

        public CallbackGate(ResultListener listener, ConfigCallback callback) {
            this.delegate = listener;
            this.callback = callback;
        }

        @Override
        public void onResult(JSONObject object) {
            config = object;
            deliverIfReady();
        }

        /**
         * Trace: config arrives first and nothing fires; device info arrives and onSuccess(config,
         * info) fires; any later result fires onUpdate with the latest pair, even if the values
         * did not change.
         */
        private void deliverIfReady() {
            synchronized (this) {
                if (delivered) {
                    callback.onUpdate(config, deviceInfo);
                } else {
                    if (config != null && deviceInfo != null) {
                        delivered = true;
                        callback.onSuccess(config, deviceInfo);
                    }
                }
            }
        }

        @Override
        public void onResult(InstallResult result) {
            // The delegate is updated first, so the manager's cache already holds the result when
            // the callback runs.
            delegate.onResult(result);
            deviceInfo = result;

            deliverIfReady();
        }
    }

    @Override
    public void initApp(Application application, String appid) {
        getCore().initApp(application, appid);
    }

    @Override
    public InstallConfig getInstallConfig() {
        // Null before start() has finished building.
        return installConfig;
    }

    @Override
    public String appendDeviceInfo(Context context, StringBuilder urlBuilder, boolean paramsAppended, HeaderRequest requestParam) {
        // Returns the URL string the core builds with device parameters added.
        return getCore().buildUrl(context, urlBuilder, paramsAppended, requestParam);
    }

    @Override
    public void appendHeaders(Context context, Map<String, String> headers, boolean gradeMobile, HeaderRequest requestParam) {
        getCore().applyParams(context, headers, gradeMobile, requestParam);
    }

    @Override
    public boolean updateConfig(JSONObject object) {
        // Returns only the core's verdict on the server response; the object is not stored here.
        return getCore().isValidResponse(object);
    }

    @Override
    public void loadIds() {
        // The observer has two paths: IDs loaded from local storage, and IDs returned by remote
        // registration. Both overwrite the cached fields.
        getCore().loadIds(new IdObserver() {
            @Override
            public void onIdLoaded(final String did, final String install_id, final String ssid) {
                final InstallManager iManager = InstallManager.this;
                // Values are stored as given, even empty ones, and the getters then treat empty as
                // missing.
                iManager.deviceId = did;
                iManager.installId = install_id;
                iManager.ssid = ssid;
                // The data observer is optional; each path notifies it only when present.
                if (appLog.getDataObserver() != null) {
                    appLog.getDataObserver().onIdLoaded(did, install_id, ssid);
                }
                if (!ConfigRegistry.isDisabled()) {
                    // The JSON is built inside a Supplier passed to postLazy rather than up front,
                    // and the event is posted only while ConfigRegistry is not disabled.
                    ConfigRegistry.postLazy("local_did_load", new EventThread.Supplier() {
                        @Override
                        public Object get() {
                            JSONObject json = new JSONObject();
                            // Exceptions from put are swallowed, so a partly filled object can be
                            // returned.
                            try {
                                json.put("appId", appLog.getAppId());
                                json.put("did", did);
                                json.put("ssid", ssid);
                                json.put("installId", install_id);
                            } catch (Throwable ignored) {
                            }
                            return json;
                        }
                    });
                }
            }

            @Override
            public void onRemoteIdGet(boolean changed, String oldDid, final String did, String oldIid,
                                          final String install_id, String oldSsid, final String ssid) {
                final InstallManager iManager = InstallManager.this;
                iManager.deviceId = did;
                iManager.installId = install_id;
                iManager.ssid = ssid;
                if (appLog.getDataObserver() != null) {
                    // Passes the old and new values and the changed flag through unchanged.
                    appLog.getDataObserver().onRemoteIdGet(changed, oldDid, did, oldIid, install_id, oldSsid, ssid);
                }
                if (!ConfigRegistry.isDisabled()) {
                    ConfigRegistry.postLazy("device_register_end", new EventThread.Supplier() {
                        @Override
                        public Object get() {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("appId", appLog.getAppId());
                                json.put("did", did);
                                json.put("installId", install_id);
                                json.put("ssid", ssid);
                            } catch (Throwable ignored) {
                            }
                            return json;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResult(InstallResult result) {
        // Each result replaces the cache, including a null one.
        this.deviceInfo = result;
    }

    @Override
    public void applyConfig(ServerConfig serverConfig) {
        // Passes the new server config to the core as a state change.
        getCore().onStateChanged(serverConfig);
    }

    @Override
    public void scheduleWork(Context context, ServerConfig serverConfig, long delay, InstallCallback callback) {
        // Forwards to the core's scheduleTaskAt, while postWork() uses scheduleTask with the same
        // arguments.
        getCore().scheduleTaskAt(context, serverConfig, delay, callback);
    }

    /**
     * For each gate, onSuccess fires at most once, when both values are present; onUpdate covers
     * every result after that.
     */
    public interface ConfigCallback {
        void onSuccess(JSONObject config, InstallResult info);
        void onUpdate(JSONObject config, InstallResult info);
    }

    @Override
    public void fetchConfig(ServerConfig serverConfig) {
        // Despite its name, this only asks the core to clear its state for the given server
        // config.
        getCore().clearState(serverConfig);
    }

    @Override
    public void postWork(Context context, ServerConfig serverConfig, long delay, InstallCallback callback) {
        getCore().scheduleTask(context, serverConfig, delay, callback);
    }

    /**
     * Every method that touches the core goes through here, so the first such call fixes the core
     * this manager uses for the rest of its life.
     */
    private com.bytedance.bdinstall.InstallManager getCore() {
        if (installCore == null) {
            synchronized (this) {
                if (installCore == null) {
                    // Double-checked lazy init on a volatile field; AppSelector.isDefaultDelegate(appLog)
                    // chooses which core factory is used.
                    if (AppSelector.isDefaultDelegate(appLog)) {
                        installCore = InstallFacade.getInstance();
                    } else {
                        installCore = InstallFacade.createInstance();
                    }

                }
            }
        }
        return installCore;
    }

}
