/*
 * Holds one app's event-tracking state: the constructor builds its collaborators and adds the
 * instance to a static list, and init (serialized on the class lock) checks the app id, sets up
 * logging, a ConfigStore, a HeaderManager and an AppRuntime, then may start it. Events flow from
 * onEvent or onEventBundle through sendEvent and safeToString into sendEventObject. That method
 * first gives each event to type-1 listeners, then caches it in a PendingEventCache if the runtime
 * does not exist yet, or hands it to the runtime. A user id set before init is also cached and
 * replayed at the end of init. Most settings are volatile fields, read by getters from other
 * threads. Calls that need dataManager or eventEngine return null, 0 or "" before init.
 */
package com.bytedance.applog;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.applog.util.JsonUtils;
import com.bytedance.bdinstall.NetworkClient;
import com.bytedance.bdinstall.HeaderRequest;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.AbstractEventFilter;
import unnamed.ActivityRecord;
import unnamed.AppRuntime;
import unnamed.BaseEvent;
import unnamed.ConfigKeys;
import unnamed.ConfigStore;
import unnamed.ConfigRegistry;
import unnamed.ConsoleLogger;
import unnamed.CoreLogger;
import unnamed.CustomEvent;
import unnamed.DataEvent;
import unnamed.EventDispatcher;
import unnamed.EventFilter;
import unnamed.EventObserverHolder;
import unnamed.EventProcessor;
import unnamed.EventReceiver;
import unnamed.EventThread;
import unnamed.HeaderManager;
import unnamed.InstallLogSink;
import unnamed.InstallManager;
import unnamed.InstallService;
import unnamed.LaunchObserverHolder;
import unnamed.LegacyEvent;
import unnamed.LogCenter;
import unnamed.PendingEventCache;
import unnamed.RetryPolicy;
import unnamed.SamplingMonitor;
import unnamed.Logger2;
import unnamed.ValueFilter;

/**
 * 埋点实例
 */
public final class AppLogInstance implements AppLogDelegate {

    /**
     * app id
     */
    private String            appId               = ""                        ;
    /**
     * init appLog 检测时使用
     */
    private int               initState           = 0                         ;

    /** about core data **/

    /** 数据接收器 */
    private final EventReceiver eventReceiver                                 ;
    //数据处理器
    private volatile ConfigStore dataManager                                ;
    //全埋点
    private final com.bytedance.applog.collector.ActivityCollector collector  ;
    //监控
    private final com.bytedance.applog.monitor.AppLogMonitor     monitor      ;
    /**
     * Built in the constructor with this instance and only handed out through getDataLoader.
     */
    private final LaunchObserverHolder dataLoader           ;
    //事件处理器
    private final EventProcessor     eventProcessor;
    //ab test
    private final EventObserverHolder    abTestManager            = new EventObserverHolder();
    //网络请求
    private final NetworkClient networkClient  ;
    /**
     * InstallManager that answers the device, ssid and install id getters, appends common
     * parameters to URLs and maps, and is started on first use by startInstall.
     */
    private final InstallService configProvider;
    //内核
    private volatile AppRuntime eventEngine;

    /** 日志  **/
    private final Logger2       logger              ;

    /**  基础参数相关的 **/

    //Header处理器
    private volatile HeaderManager instance                ;
    //初始化前的事件缓存
    private final PendingEventCache      headerObserver;
    //账号回调
    private volatile IBDAccountCallback accountCallback;
    //客户端提供的userId
    private volatile Long userId;
    //客户端提供的userType
    private volatile Integer userType;

    //application相关
    private volatile Application application           = null;
    //ssl相关
    private volatile boolean            useSsl           ;
    /**
     * Starts null and is only handed out by getSessionHandler.
     */
    private volatile ValueFilter sessionTracker;
    //动态参数
    private volatile JSONObject extraHeader   = null;

    /**  设置是否已start **/

    private volatile boolean started   ;

    /**  参数相关的 **/
    //设置是否可用
    private volatile  boolean        enabled         = true;
    /**
     * Read by isPrivacyMode, which also feeds the init_begin payload.
     */
    private volatile  boolean        privacyMode     = false;
    //用户信息
    private volatile UserInfoProvider      userInfoHolder;
    //事件过滤
    private volatile boolean eventFilterEnabled      = false;
    //加密相关
    private volatile boolean encryptEnabled          = false;
    /**
     * Reported by isDebugMode and in the init_begin payload.
     */
    private volatile boolean debugMode               = false;
    //批量模式
    private volatile boolean sampling                = false;
    //单条请求设置
    private volatile boolean realtimeEnabled         = false;
    //批量任务个数
    private volatile  int            batchSize         = 5;
    /**
     * Default of 200, returned as is by getBatchInterval.
     */
    private volatile int             batchInterval     = 200;
    /**
     * Null until assigned; getAbConfig returns it unchanged.
     */
    private volatile AbTestConfig        abConfig;
    //配置项中，proxy设置
    private volatile Proxy proxy;
    //ab测试设置
    private volatile boolean abEnabled               = false;
    //自动开启
    private volatile boolean                 autoStartEnabled         = true;
    //是否开启Crash采集
    private volatile boolean crashEnabled            = false;
    //重试次数默认值。
    private volatile  int      maxRetry  = 8;
    //重试策略
    private volatile  RetryPolicy      retryPolicy = RetryPolicy.DEFAULT_RETRY_14_DAYS;
    //签名加密
    private volatile UserIdSigner   signer;
    /**
     * This is the flag isRealtimeEnabled reports; isOneRequestMode reports realtimeEnabled
     * instead.
     */
    private volatile boolean  proxyEnabled  = false;

    //配置项中，是否可以DataBridge.
    private volatile AbstractEventFilter dataBridge;
    //事件过滤器
    private volatile EventFilter customEventFilter;

    //debuggable
    private volatile boolean     debuggable          = false;
    /**
     * Reported by isAutoTrack and in init_begin. Whether the activity collector is registered
     * depends on config.isAutoTrackEnabled, not on this field.
     */
    private volatile boolean     autoTrack           = true;

    // Instance id
    private final    int         instanceId                                  ;
    // Instance counter
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);
    // All AppLogInstance in memory
    private static final List<AppLogInstance> instances = new CopyOnWriteArrayList<>();
    // Event dispatcher
    private final EventDispatcher eventFilter           = new EventDispatcher();
    // 事件观察者
    private com.bytedance.applog.util.EventObserverList eventObservers;

    /**
     * Builds every collaborator with this instance, so they receive an object whose dataManager,
     * instance and eventEngine stay null until init runs.
     */
    public AppLogInstance() {
        // Ids count up across the process from 0: the first instance gets 0 and the second gets 1.
        instanceId = instanceCounter.getAndIncrement();
        logger = new CoreLogger();
        eventReceiver = new EventReceiver(this);
        monitor = new com.bytedance.applog.monitor.AppLogMonitor(this);
        dataLoader =  new LaunchObserverHolder(this);
        eventProcessor = new EventProcessor(this);
        networkClient = new com.bytedance.applog.util.DefaultNetworkClient(this);
        // Adds the instance to the shared list during construction, before the remaining
        // collaborators are assigned and before init. The list can therefore hold instances that
        // are not initialized.
        instances.add(this);
        headerObserver = new PendingEventCache(this);
        configProvider = new InstallManager(this);
        collector = new com.bytedance.applog.collector.ActivityCollector(this);
    }

    @Override
    public String toString() {
        // For example, id 0 with app id "1234" prints as AppLogInstance{id:0;appId:1234}@ followed
        // by the hash code.
        return "AppLogInstance{" +
                "id:" + instanceId +
                ";appId:" + appId +
                '}' +
                "@" + hashCode();

    }

    public static List<AppLogInstance> getInstances() {
        // Returns the shared CopyOnWriteArrayList itself, not a copy. Iteration works on a
        // snapshot, so it does not fail if instances are added concurrently.
        return instances;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public Context getContext() {
        return application;
    }

    /**
     * Locking on the class serializes init across all instances in the process. It throws
     * IllegalStateException when the aid is empty or AppSelector already knows it. ConfigStore
     * must be created before the default user info provider, HeaderManager and AppRuntime, because
     * each of them takes it.
     */
    @Override
    public void init(Context context, InitConfig config) {
        synchronized (AppLogInstance.class) {
            if (TextUtils.isEmpty(config.getAid())) {
                throw new IllegalStateException("App id must not be empty!");
            }
            if (AppSelector.containsAppName(config.getAid())) {
                throw new IllegalStateException("The app id is init already!");
            }
            // The logger gets the app id before any verbose message below is written.
            getLogger().setAppId(config.getAid());

            appId = config.getAid();
            // The cast requires the context's application context to be an Application.
            // checkDebuggable reads this field, so it must run after this line.
            application = (Application) context.getApplicationContext();
            checkDebuggable();

            // A sink is registered only when logging is enabled: the config's own logger, wrapped,
            // if one is given, otherwise a console logger for this instance.
            if (config.isLogEnable()) {
                if (config.getLogger() != null) {
                    LogCenter.register(appId, new InstallLogSink(config.getLogger()));
                } else {
                    LogCenter.register(appId, new ConsoleLogger(this));
                }
            }

            getLogger().verbose("App:{} init begin...", new Object[]{appId});

            // An empty SP name is replaced with a value AppSelector derives from this instance and
            // "applog_stats", before the init_begin payload reads it.
            if (TextUtils.isEmpty(config.getSpName())) {
                config.setSpName(
                        AppSelector.suffixForDelegate(this, "applog_stats")
                );
            }
            // Posts a lazy supplier. The fields it reads, such as enabled and userType, are taken
            // when the payload is built, not at this line.
            sendInitBegin(config);

            //check monitor
            if (isAutoStartEnabled() && config.isMonitorEnabled()) {
                monitor.setup(appId, context);
            }

            //Init DataLoader
            dataManager = new ConfigStore(this, application, config);
            // Installs the default user info provider, which needs dataManager, only if none was
            // set before init.
            ensureEventObserver();
            //Init Header
            instance = new HeaderManager(this, dataManager, configProvider);
            //SDK内核的开启
            eventEngine = new AppRuntime(
                    this, dataManager, instance, configProvider, config.getRuntimeOption(), headerObserver
            );
            //是否注册全埋点。
            if (config.isAutoTrackEnabled()) { // auto track page
                // Activity lifecycle callbacks go to the collector, which tracks the last activity
                // record returned by getExtraHeaderValue.
                application.registerActivityLifecycleCallbacks(collector);
            }

            // State 1 is set before start, so the runtime and the getters already see init as done
            // when the engine starts.
            initState = 1;
            if (config.isAutoStart()) {
                start();
            }
            // Replays a user id that setUserId cached before the runtime existed, then drops the
            // cache.
            if (userId != null) {
                setUserId(userId);
                userId = null;
            }
            ConfigRegistry.post("init_end", appId);
            getLogger().verbose("App:{} init end.", new Object[]{appId});

            // Called last, after the runtime, the auto start and the user id replay.
            dataManager.onInitFinished();
        }
    }

    //手动开启
    public void start() {
        // The started flag makes repeated calls start the engine only once. Calling this before
        // init fails, because eventEngine is still null.
        if(!started) {
            started = true;
            eventEngine.start();

            getLogger().verbose("System start!");
        }
    }

    //手动关闭
    public void stop() {
        getLogger().verbose("System stop!");
        // Only clears the flag, so a later start calls eventEngine.start again.
        if (started) {
            started = false;
        }
    }

    //是否已开启
    public boolean isStarted() {
        return started;
    }

    //获取初始化config
    public InitConfig getInitConfig() {
        // Null before init, since the config lives in the ConfigStore.
        return dataManager != null ? dataManager.getConfig() : null;
    }

    //立即上报
    public void flush() {
        // Does nothing before init.
        if (eventEngine != null) {
            eventEngine.flush(null, true);
        }
    }

    /**
     * Before the runtime or its session exists, the id is kept in the userId field and applied at
     * the end of init. After that it is written to the session only when it differs from the
     * current value.
     */
    @Override
    public void setUserId(long userId) {
        if (eventEngine == null || eventEngine.getSession() == null) {
            // 没有初始化完成时先缓存下来
            this.userId = userId;
            return;
        }

        if (eventEngine.getSession().getUserId() != userId) {
            eventEngine.getSession().setUserId(userId);
        }
    }


    @Override
    public String encryptString(Context context, String content, boolean encryption, HeaderRequest headerRequest) {
        // Wraps the string in a StringBuilder. The result is whatever
        // configProvider.appendDeviceInfo returns for it.
        return encryptStringBuilder(context, new StringBuilder(content), encryption, headerRequest);
    }

    public String encryptStringBuilder(Context context, StringBuilder content, boolean encryption, HeaderRequest headerRequest) {
        return configProvider.appendDeviceInfo(context, content, encryption, headerRequest);
    }

    @Override
    public void encryptMap(Context context, Map<String, String> values, boolean encryption, HeaderRequest headerRequest) {
        // The map is passed to configProvider.appendHeaders and no value comes back.
        configProvider.appendHeaders(context, values, encryption, headerRequest);
    }

    @Override
    //状态改变时的接口
    public void sendChangeEvent(boolean enter_from_background, String from_page) {
        // An empty app id means init has not run, so the change is logged and ignored.
        if (TextUtils.isEmpty(getAppId())) {
            getLogger().info("Not init before change event sender");
            return;
        }
        // The background state is always updated; the from page is updated only when it is not
        // empty.
        com.bytedance.applog.util.ChangeEventUtils.updateBackgroundState(getAppId(), enter_from_background, getContext());
        if (!TextUtils.isEmpty(from_page)) {
            com.bytedance.applog.util.ChangeEventUtils.updateFromPage(getAppId(), from_page);
        }
    }

    /**
     * Null before init. With an account callback, its odin user info's second value wins over the
     * session's odinUserId. With no callback and an odinUserId of 42, the result is
     * signString("42").
     */
    public String getOdinUserId() {
        if (eventEngine == null) {
            return null;
        }
        long userId = eventEngine.getSession().odinUserId;
        IBDAccountCallback callback = getAccountCallback();
        return signString(String.valueOf(callback != null ? callback.getOdinUserInfo().second.longValue() : userId));
    }

    public String signString(String userId)  {
        // A custom signer signs the given value. Otherwise the header manager's signed user id is
        // returned, which does not use the argument, and before init the result is null.
        if(signer != null) {
            return signer.sign(userId);
        }
        return instance != null ? instance.getSignedUserId() : null;
    }

    public String getAppIdValue() {
        return getAppId();
    }

    //SDK的核心接口,event的发送接口

    @Override
    public void onEvent(final String event, final JSONObject params) {
        // Every call is recorded as event_v3 init, including events that sendEvent later blocks
        // for an empty name.
        getMonitor().record(com.bytedance.applog.monitor.MonitorKey.event_v3, com.bytedance.applog.monitor.MonitorState.init);
        sendEvent(event, params);
    }

    /**
     * Copies each bundle entry into a JSONObject, so a bundle holding "a"=1 becomes {"a":1}. A
     * null or empty bundle gives null params.
     */
    public void onEventBundle(String label, Bundle params) {
        getMonitor().record(com.bytedance.applog.monitor.MonitorKey.event_v3, com.bytedance.applog.monitor.MonitorState.init);
        JSONObject jsonObject = null;
        try {
            if (params != null && !params.isEmpty()) {
                jsonObject = new JSONObject();
                Iterator<String> keySet = params.keySet().iterator();
                while (keySet.hasNext()) {
                    String item = keySet.next();
                    jsonObject.put(item, params.get(item));
                }
            }
        } catch (Throwable th) {
            // If copying fails, f_block is recorded, but the event is still sent with whatever was
            // copied so far.
            getMonitor().record(com.bytedance.applog.monitor.MonitorKey.event_v3, com.bytedance.applog.monitor.MonitorState.f_block);
            getLogger().debug("parse bundle params failed", th);
        }
        sendEvent(label, jsonObject);
    }

    //设置数据是否发送
    @Override
    public void setEnabled(boolean enabled) {
        // Only stores the flag; this class reads it through isEnabled and the init_begin payload.
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    //以下为Header内数据的key
    @Override
    public String getDeviceIdKey() {
        // Returns the device id value held by configProvider.
        return configProvider.getDeviceId();
    }

    @Override
    public String getSsidKey() {
        return configProvider.getSsid();
    }

    public String getSessionId() {
        // Returns "" before init, while getSessionKey returns null in the same state.
        return instance != null ? instance.getSessionId() : "";
    }

    //用户外部读取会话id
    public String getSessionKey()
    {
        return eventEngine != null ? eventEngine.getSessionKey() : null;
    }

    @Override
    public String getInstallIdKey() {
        return configProvider.getInstallId();
    }

    @Override
    public synchronized void addEventObserver(EventObserver observer) {
        if (eventObservers == null) {
            eventObservers = new com.bytedance.applog.util.EventObserverList();
        }
        eventObservers.add(observer);
    }

    public NetworkClient getNetworkClient() {
        // The network client from the init config is preferred, with the instance's default client
        // as the fallback. This needs dataManager, so it must be called after init.
        NetworkClient client = dataManager.getConfig().getNetworkClient();
        if (client == null) {
            client = this.networkClient;
        }
        return client;
    }

    public JSONObject getHeader() {
        // Before init there is no header to return, so the call is logged and null is returned.
        if (instance == null) {
            getLogger().info("Init first please to get header");
            return null;
        }
        return instance.getHeader();
    }

    //获取测试配置
    public AbTestConfig getAbConfig() {
        return abConfig;
    }
    public AbstractEventFilter getDataBridge() {
        return dataBridge;
    }

    //其他
    public boolean isPrivacyMode() {
        return privacyMode;
    }

    public IBDAccountCallback getAccountCallback() {
        return accountCallback;
    }


    public boolean isUseSsl() {
        return useSsl;
    }

    public boolean isAutoTrack() {
        return autoTrack;
    }

    public boolean isEventFilterEnabled() {
        return eventFilterEnabled;
    }


    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isEncryptEnabled() {
        return encryptEnabled;
    }

    public int getInitState() {
        // 0 before init and 1 once init has built the runtime; setInitState can overwrite it.
        return initState;
    }

    public void setInitState(int initState) {
        this.initState = initState;
    }
    public com.bytedance.applog.monitor.AppLogMonitor getMonitor() {
        return monitor;
    }

    public SamplingMonitor getStatsRecorder() {
        // Null before init, since the recorder belongs to the runtime.
        if (eventEngine != null) {
            return eventEngine.getStatsRecorder();
        }
        return null;
    }

    public boolean isBatchEnabled() {
        // A config that disables batching overrides the sampling flag: with isBatchDisabled true
        // the result is false whatever sampling holds.
        if (getInitConfig() != null && getInitConfig().isBatchDisabled()) {
            return false;
        }
        return sampling;
    }

    public boolean isRealtimeEnabled() {
        return proxyEnabled;
    }

    public EventFilter getEventFilter() {
        return customEventFilter;
    }

    public ValueFilter getSessionHandler() {
        return sessionTracker;
    }

    public JSONObject getExtraHeader() {
        return extraHeader;
    }

    public JSONObject getLogback() {
        // Logback data comes from the ConfigStore, so this returns null and logs before init.
        if (dataManager == null) {
            getLogger().info("call getLogback after init plz.");
            return null;
        }
        return dataManager.getLogback();
    }
    public Integer getAbTestVersion() {
        return userType;
    }



    public void setUserInfo(UserInfoProvider userInfo) {
        // Setting a provider before init stops ensureEventObserver from installing the default
        // one.
        userInfoHolder = userInfo;
    }
    public UserInfoProvider getUserInfo() {
        return userInfoHolder;
    }


    /** 发送Event  **/

    public void sendEventObject(BaseEvent event) {
        // Null events are dropped. Otherwise the app id is stamped on the event and type-1
        // listeners are notified on the caller's thread before the runtime sees it. Before init
        // the event goes to the pending cache, and event_receive is posted in both cases.
        if (event == null) {
            return;
        }
        event.setAppId(getAppId());
        notifyObserversBeforeReceive(event);
        if (eventEngine == null) {
            headerObserver.add(event);
        } else {
            eventEngine.receive(event);
        }
        ConfigRegistry.post("event_receive", event);
    }

    public void sendEvents(String[] events) {
        // Null or empty arrays are ignored; the names go to the pending cache before init, and to
        // the runtime after.
        if (events == null || events.length == 0) {
            return;
        }
        StringBuilder event = new StringBuilder();
        for (String name : events) {
            event.append(name).append(",");
        }
        if (eventEngine == null) {
            headerObserver.addAll(events);
        } else {
            eventEngine.receiveEvents(events);
        }
    }

    public boolean isOneRequestMode() {
        return realtimeEnabled;
    }
    public boolean isAutoStartEnabled() {
        return autoStartEnabled;
    }
    public long getUserIdValue() {
        // Returns 0 before init.
        if (eventEngine == null) {
            return 0;
        }
        return eventEngine.getSession().getUserIdValue();
    }
    public void onEventObject(BaseEvent event) {
        // Unlike sendEventObject, an event passed here before init is dropped rather than cached.
        if (eventEngine == null) {
            return;
        }
        eventEngine.getSession().process(event);
    }

    public boolean isAbEnabled() {
        return abEnabled;
    }

    public boolean isCrashEnabled() {
        return crashEnabled;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    /**
     * Sets debuggable from FLAG_DEBUGGABLE in the application's info. With no application, or if
     * reading the info throws, the default of false stays.
     */
    private void checkDebuggable() {
        final Application application = this.application;
        if (application != null) {
            try {
                ApplicationInfo info = application.getApplicationInfo();
                debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Throwable th) {
                // do nothing
            }
        }
    }

    private void sendInitBegin(final InitConfig config) {
        // When the registry is disabled no supplier is posted. Otherwise the JSON is only built
        // when the registry asks for it.
        if (ConfigRegistry.isDisabled()) {
            return;
        }

        ConfigRegistry.postLazy("init_begin", new EventThread.Supplier() {
            @Override
            public Object get() {
                JSONObject json = new JSONObject();
                try {
                    json.put("appId", config.getAid());
                    json.put("channel", config.getChannel());
                    JSONObject sub = new JSONObject();
                    sub.put(ConfigKeys.SDK_VERSION, "5.7.0-rc.2");
                    sub.put(ConfigKeys.REGION, "cn");
                    sub.put(ConfigKeys.ENABLED, enabled);
                    sub.put(ConfigKeys.VARIANT, com.bytedance.applog.util.SdkInfo.VARIANT);
                    sub.put(ConfigKeys.HAS_LOGGER, config.getLogger() != null);
                    sub.put(ConfigKeys.AUTO_START, config.isAutoStart());
                    sub.put(ConfigKeys.PLAY_ENABLED, config.isPlayEnabled());
                    sub.put(ConfigKeys.AB_ENABLED, config.isAbEnabled());
                    sub.put(ConfigKeys.SP_NAME, config.getSpName());
                    sub.put(ConfigKeys.H5_COLLECT, config.isH5CollectEnabled());
                    sub.put(ConfigKeys.AUTO_TRACK_PAGE, config.isAutoTrackEnabled());
                    // True only when userType is set and equals 1.
                    sub.put(ConfigKeys.USER_TYPE, userType != null && userType == 1);
                    sub.put(ConfigKeys.AUTO_ACTIVE, config.isAutoActive());
                    sub.put(ConfigKeys.SESSION_MODE, String.valueOf(config.getSessionMode()));
                    sub.put(ConfigKeys.BACKGROUND_SILENT, config.isBackgroundSilent());
                    sub.put(ConfigKeys.MIGRATE_ENABLED, config.isMigrateEnabled());
                    // A process value of 1 is reported as "main"; any other value is reported as
                    // "child".
                    sub.put(ConfigKeys.PROCESS, config.getProcess() == 1 ? "main" : "child");
                    sub.put(ConfigKeys.HANDLE_LIFECYCLE, config.isHandleLifeCycle());
                    sub.put(ConfigKeys.CONGESTION_CONTROL, config.isCongestionControl());
                    sub.put(ConfigKeys.ANONYMOUS, config.isAnonymous());
                    sub.put(ConfigKeys.DEBUG_MODE, isDebugMode());
                    sub.put(ConfigKeys.ENCRYPT_ENABLED, isEncryptEnabled());
                    sub.put(ConfigKeys.PRIVACY_MODE, isPrivacyMode());
                    sub.put(ConfigKeys.USE_SSL, isUseSsl());
                    sub.put(ConfigKeys.AUTO_TRACK, isAutoTrack());
                    sub.put(ConfigKeys.EVENT_FILTER_ENABLED, isEventFilterEnabled());
                    sub.put(ConfigKeys.HAS_PROXY, proxy != null);
                    sub.put(ConfigKeys.EXTRA_HEADER, getExtraHeader());
                    // Joins the non-empty primary domain, backup domain, send URLs (joined with
                    // ";") and custom URL using "、". For example, domains "a.com" and "b.com"
                    // alone give "a.com、b.com". With no URI config the value is "default".
                    if (config.getUriConfig() != null) {
                        List<String> appNames = new ArrayList<>();
                        if (config.getUriConfig().getDomainConfig() != null && config.getUriConfig().getDomainConfig().getDomains() != null) {
                            if (!TextUtils.isEmpty(config.getUriConfig().getDomainConfig().getDomains().getPrimaryDomain())) {
                                appNames.add(config.getUriConfig().getDomainConfig().getDomains().getPrimaryDomain());
                            }
                            if (!TextUtils.isEmpty(config.getUriConfig().getDomainConfig().getDomains().getBackupDomain())) {
                                appNames.add(config.getUriConfig().getDomainConfig().getDomains().getBackupDomain());
                            }
                        }
                        if (config.getUriConfig().getSendUrls() != null && config.getUriConfig().getSendUrls().length > 0) {
                            appNames.add(TextUtils.join(";", config.getUriConfig().getSendUrls()));
                        }
                        if (!TextUtils.isEmpty(config.getUriConfig().getCustomUrl())) {
                            appNames.add(config.getUriConfig().getCustomUrl());
                        }
                        if (!TextUtils.isEmpty(config.getUriConfig().getCustomUrl())) {
                            appNames.add(config.getUriConfig().getCustomUrl());
                        }
                        sub.put(ConfigKeys.URI_CONFIG, TextUtils.join("、", appNames));
                    } else {
                        sub.put(ConfigKeys.URI_CONFIG, "default");
                    }
                    // Any exception while filling the payload is swallowed, so a partly filled
                    // JSON may be returned.
                    json.put("config", sub);
                } catch (Throwable e) {
                    // ignored
                }
                return json;
            }
        });
    }

    private void notifyObserversBeforeReceive(final BaseEvent event) {
        // Returns early when no type-1 listener is registered. Otherwise it calls the dispatcher
        // method that matches the event class, and other event classes get no callback.
        if (eventFilter.isUnregistered(1)) {
            return;
        }
        try {
            if (event instanceof LegacyEvent) {
                LegacyEvent realEvent = (LegacyEvent) event;
                eventFilter.dispatchEvent(1, realEvent.category, realEvent.tag, realEvent.label, realEvent.value, realEvent.extValue, realEvent.extJson);
            } else if (event instanceof CustomEvent) {
                CustomEvent realEvent = (CustomEvent) event;
                // Params are passed as a new JSONObject built from the event's params, or null
                // when it has none.
                eventFilter.dispatchJson(1, realEvent.getEvent(), realEvent.getParams() != null ? new JSONObject(realEvent.getParams()) : null);
            } else if (event instanceof DataEvent) {
                DataEvent realEvent = (DataEvent) event;
                eventFilter.dispatchData(1, realEvent.getName(), realEvent.getParams() != null ? new JSONObject(realEvent.getParams()) : null);
            }
        } catch (Throwable e) {
            // Listener failures are logged, so sendEventObject still goes on to queue the event.
            getLogger().error("notify event observer before receive failed", e);
        }
    }

    private void ensureEventObserver() {
        if (getUserInfo() == null) {
            setUserInfo(new com.bytedance.applog.util.DefaultUserInfoProvider(this, dataManager));
        }
    }

    private String safeToString(String event, String label, JSONObject jsonObj) {
        // Null params give null. A first toString that throws is logged, then a JsonUtils.copy is
        // serialized instead.
        if (jsonObj == null) {
            return null;
        }
        try {
            return jsonObj.toString();
        } catch (Throwable e) {
            getLogger().debug("event toString failed " + event + ", label: " + label, e);
        }
        jsonObj = JsonUtils.copy(jsonObj);
        if (jsonObj != null) {
            boolean debug = false;
            InitConfig config = getInitConfig();
            if (config != null) {
                // The "local_test" channel, compared case-insensitively, turns OOM and stack
                // overflow during the retry into a RuntimeException. Other channels only log them.
                debug = "local_test".equalsIgnoreCase(config.getChannel());
            }
            try {
                return jsonObj.toString();
            } catch (ConcurrentModificationException e2) {
                try {
                    return jsonObj.toString();
                } catch (Throwable ee) {
                    throw new RuntimeException("event params exception tag: " + event + ", label: " + label, ee);
                }
            } catch (OutOfMemoryError e3) {
                if (debug) {
                    throw new RuntimeException("event toString OOM tag: " + event + ", label: " + label, e3);
                } else {
                    getLogger().debug("event toString OOM tag: " + event + ", label: " + label, e3);
                }
            } catch (StackOverflowError e4) {
                if (debug) {
                    throw new RuntimeException("event toString stack overflow tag: " + event + ", label: " + label, e4);
                } else {
                    getLogger().debug("event toString stack overflow tag: " + event + ", label: " + label, e4);
                }
            }
        }
        // Reached when the copy is null or a logged error ended the retry, so the event is sent
        // without params.
        return null;
    }

    private void sendEvent(String event, final JSONObject params) {
        // An empty name records f_block and drops the event. Otherwise a CustomEvent is built with
        // the serialized params, which are null when params are null or could not be serialized.
        if (TextUtils.isEmpty(event)) {
            getMonitor().record(com.bytedance.applog.monitor.MonitorKey.event_v3, com.bytedance.applog.monitor.MonitorState.f_block);
            getLogger().info("event name is empty");
            return;
        }
        sendEventObject(new CustomEvent(appId, event, false, safeToString(event, null, params)));
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getBatchInterval() {
        return batchInterval;
    }

    public com.bytedance.applog.util.EventObserverList getEventObservers() {
        return eventObservers;
    }
    public EventObserverHolder getAbTestManager() {
        return abTestManager;
    }

    public EventDispatcher getEventFilterDispatcher() {
        return eventFilter;
    }

    public LaunchObserverHolder getDataLoader() {
        return dataLoader;
    }

    public EventProcessor getEventProcessor() {
        return eventProcessor;
    }

    public EventReceiver getEventReceiver() {
        return eventReceiver;
    }

    public ActivityRecord getExtraHeaderValue() {
        // Returns the collector's last activity record.
        return collector.getLastActivityRecord();
    }

    public Proxy getProxy() {
        return proxy;
    }
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Logger2 getLogger() {
        return logger;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Request timeout in ms, 15000 by default.
     */
    private volatile long timeout = 15000;

    @Override
    public String getUserId() {
        return String.valueOf(getUserIdValue());
    }

    /** Listeners get each event as it is received (type 1 of the dispatcher). */
    @Override
    public void addEventListener(EventListener listener) {
        // Uses type 1, the same type notifyObserversBeforeReceive checks and dispatches to.
        eventFilter.register(1, listener);
    }

    /** Network timeout in ms of this instance's requests. */
    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    /** A tag (or, with alias, a tag alias) sent in the header of every upload. */
    @Override
    public void setTag(boolean alias, String tag) {
        setHeaderInfo(alias ? "tag_alias" : "tag", tag);
    }

    /** A custom field the header of every upload carries. */
    public synchronized void setHeaderInfo(String key, Object value) {
        // Synchronized so the read, put and assignment of extraHeader happen one caller at a time.
        // On the first call extraHeader is still null when it is passed to JsonUtils.put.
        extraHeader = JsonUtils.put(extraHeader, key, value);
    }

    /** Whether uploads are compressed (gzip). */
    public void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    /**
     * Built with this instance at field initialization and handed out by getNetworkInspector.
     */
    private final unnamed.NetworkInspector networkInspector = new unnamed.NetworkInspector(this);
    /**
     * Nothing in this class assigns it; getDataObserver returns its current value.
     */
    private volatile IDataObserver dataObserver;

    /**
     * Has the install service register this instance's device with the server: started once,
     * later calls move it to the given server (each posts a registration).
     */
    public void startInstall(com.bytedance.bdinstall.ServerConfig server) {
        // A null install config means the service has not started yet. Starting it uses
        // dataManager, so this must be called after init.
        if (configProvider.getInstallConfig() == null) {
            configProvider.start(dataManager, server, com.bytedance.bdinstall.ThreadHelper.getLooper(null), null);
            configProvider.loadIds();
        }
        configProvider.applyConfig(server);
    }

    public unnamed.NetworkInspector getNetworkInspector() {
        return networkInspector;
    }

    public IDataObserver getDataObserver() {
        return dataObserver;
    }

    public void setDataBridge(AbstractEventFilter filter) {
        dataBridge = filter;
    }

    /** Posts the JSON body to the url with the common params added; the reply, or null on failure. */
    public String postJson(Context context, String url, boolean encryption, HeaderRequest level, JSONObject body) {
        // The URL gets the common parameters through encryptString, and the body is sent as UTF-8
        // JSON. A null body, or any exception from the client, is logged and gives null.
        try {
            return getNetworkClient().postBytesWithType(encryptString(context, url, encryption, level),
                    body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            getLogger().warn("post " + url + " failed", e);
            return null;
        }
    }
}
