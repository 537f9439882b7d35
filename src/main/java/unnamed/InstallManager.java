package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.applog.O00000Oo;
import com.bytedance.applog.O00000o;
import com.bytedance.applog.O00000o0;
import com.bytedance.applog.O000O0OO;
import com.bytedance.bdinstall.O0000o00;
import com.bytedance.bdinstall.O000OO;
import com.bytedance.bdinstall.O000OOOo;
import com.bytedance.bdinstall.O000OOo;
import com.bytedance.bdinstall.O000o;
import com.bytedance.bdinstall.O000o0;
import com.bytedance.bdinstall.O000o00;
import com.bytedance.bdinstall.O00O000o;
import com.bytedance.bdinstall.O00O00Oo;
import com.bytedance.bdinstall.O00O0Oo;
import com.bytedance.bdinstall.O00O0Oo0;
import com.bytedance.bdinstall.O00O0o00;
import com.bytedance.bdinstall.O00OOOo;
import com.bytedance.bdinstall.O00OOo0;

import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Adapts the bdinstall core to InstallService and also receives device info results through
 * O00O000o.
 */
public final class InstallManager implements InstallService, O00O000o {
    private final O00000o0 appLog;
    /**
     * The builder is filled once in start and then set to null, so a second start would fail with
     * a NullPointerException.
     */
    private volatile com.bytedance.bdinstall.O00oOooO installBuilder = new com.bytedance.bdinstall.O00oOooO();

    private volatile O00O0Oo installCore;
    private O00O0Oo0 deviceInfo;
    private String deviceId;
    private String installId;
    private String ssid;
    private HeaderCustomInfoProvider eventReporter;
    private volatile O00O0o00 installConfig;

    public InstallManager(final O00000o0 appLog) {
        this.appLog = appLog;
    }

    @Override
    public void start(final InitParams initConfig, O000OO config, final Looper looper, final O00000o callback) {
        final O000O0OO appConfig = initConfig.getConfig();
        eventReporter = new HeaderCustomInfoProvider(appLog);
        final Handler handler = new Handler(looper);

        O000OOOo executorConfig = new O000OOOo();
        // Runs the task inline when already on the given looper's thread and posts it to the
        // looper otherwise, so core work always runs on that thread.
        executorConfig.O000000o = new Executor() {
            @Override
            public void execute(Runnable command) {
                if (handler.getLooper() == Looper.myLooper()) {
                    command.run();
                } else {
                    handler.post(command);
                }
            }
        };
        executorConfig.O00000o0 = looper;
        // The core gets its executor before the config is built, so anything it schedules during
        // setup already uses the looper.
        getCore().O000000o(executorConfig, appConfig.O00000oo());

        O000o eventDepend = new O000o() {
            @Override
            public void O000000o(String label, JSONObject json) {
                // Events from the install component reach AppLog only while the O000OoO() flag is
                // set; otherwise they are dropped.
                if (appConfig.O000OoO()) {
                    appLog.O000000o(label, json);
                }
            }
        };

        installBuilder.O000000o(appLog.O00000o0())
                .O000000o(appConfig.O0000o0o())
                .O000000o(appConfig.O000O00o())
                .O000000o(Integer.parseInt(appConfig.O00000oo()))
                .O00000Oo(appConfig.O0000o0())
                .O0000O0o(appConfig.O0000OOo())
                .O0000OOo(appConfig.O0000Oo0())
                .O000000o(appConfig.O0000oO0())
                .O000000o(eventDepend)
                .O000000o(new O00O00Oo() {
                    @Override
                    public void O000000o(String msg, Throwable e) {
                        // Each log callback writes the message at its own level and, when a
                        // throwable is present, writes it again together with the throwable.
                        appLog.O000OoOo().O000000o(1, msg, new Object[0]);
                        if (null != e) {
                            appLog.O000OoOo().O000000o(1, msg, e, new Object[0]);
                        }
                    }

                    @Override
                    public void O00000Oo(String msg, Throwable e) {
                        appLog.O000OoOo().O00000o0(1, msg, new Object[0]);
                        if (null != e) {
                            appLog.O000OoOo().O000000o(1, msg, e, new Object[0]);
                        }
                    }

                    @Override
                    public void O00000o0(String msg, Throwable e) {
                        appLog.O000OoOo().O00000o(1, msg, new Object[0]);
                        if (null != e) {
                            appLog.O000OoOo().O000000o(1, msg, e, new Object[0]);
                        }
                    }

                    @Override
                    public void O00000o(String msg, Throwable e) {
                        appLog.O000OoOo().O00000Oo(1, msg, new Object[0]);
                        if (null != e) {
                            appLog.O000OoOo().O000000o(1, msg, e, new Object[0]);
                        }
                    }

                    @Override
                    public void O00000oO(String msg, Throwable e) {
                        appLog.O000OoOo().O000000o(1, msg, e, new Object[0]);
                    }
                })
                .O00000Oo(appConfig.O0000O0o())
                .O00000oo(appConfig.O0000oOO())
                .O00000oo(appConfig.O0000o0O())
                .O0000Oo0(appConfig.O0000oOo())
                .O000000o(appConfig.O000O0oo())
                .O000000o(appConfig.O000O0o())

                .O00000o0(appLog.O000Ooo0())
                .O00000oO(appLog.O0000OoO())
                .O000000o(appConfig.O00000o())

                .O000000o(new InstallRequestSender(appLog))

                .O00000o0(appConfig.O0000ooO())
                .O00000Oo(appConfig.O0000oo0())
                .O00000oO(appConfig.O0000oO())
                .O000000o(appConfig.O0000oo())
                .O00000o0(appConfig.O0000ooo())
                .O00000o(appConfig.O00000o0())
                .O0000O0o(appConfig.O00oOooo())
                .O0000Oo0(appConfig.O000O0o0())
                .O0000Oo(appConfig.O00oOooO())
                .O0000OOo(appConfig.O0000OoO())

                .O00000o(initConfig.getInstallOption())
                .O000000o(appConfig.O000O0oO())
                .O000000o(eventReporter)
                .O000000o(appConfig.O000OOOo())
                .O0000OoO(appConfig.O000OOo())
                .O000000o(appConfig.O000000o())

                .O000000o(appConfig.O000Oo0())
                .O0000o00(appConfig.O000Oo0O())
                .O0000Oo(appConfig.O000Oo0o())

                .O000000o(appConfig.O00O0Oo())

                .O0000Ooo(appConfig.O000OoO0())
                .O0000o0(appConfig.O000OoOO());

        if (appConfig.O0000o00() != null) {
            // Encryption is wired in only when an encryptor is present at start; a later null
            // returns an empty array instead of throwing.
            installBuilder.O000000o(new O000o0() {
                @Override
                public byte[] O000000o(byte[] data, int dataType) {
                    DataEncryptor encrypt = appConfig.O0000o00();
                    return encrypt != null ? encrypt.encrypt(data, dataType) : new byte[0];
                }
            });
        }

        if (callback != null) {
            // This lets the caller change the builder before it is frozen into a config.
            callback.O000000o(installBuilder);
        }

        // The lock is on the class rather than the instance, so starts from all instances are
        // serialized.
        synchronized (InstallManager.class) {
            O00O0o00 localConfig = installBuilder.O000000o();
            getCore().O000000o(localConfig, config);
            // The builder is cleared before installConfig is published, so getInstallConfig
            // returns null until the core has accepted the config.
            installBuilder = null;
            installConfig = localConfig;
        }

        if (callback != null) {
            callback.O000000o();
        }
    }

    @Override
    public void stop() {
        getCore().O00000o();
    }

    public O00O0Oo0 getDeviceInfo() {
        // The first non-null device info is cached and never refreshed here; only the O00O0Oo0
        // callback below replaces it.
        if (deviceInfo == null) {
            deviceInfo = getCore().O00000oO();
        }
        return deviceInfo;
    }

    @Override
    public String getDeviceId() {
        // An empty id is fetched again on every call until the core returns a non-empty one.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getCore().O00000oo();
        }
        return deviceId;
    }

    @Override
    public String getSsid() {
        O00O0Oo0 info = getDeviceInfo();
        // This reads device info each time instead of the ssid field set by loadIds.
        return info != null ? info.O00000o0() : null;
    }

    @Override
    public String getInstallId() {
        if (TextUtils.isEmpty(installId)) {
            O00O0Oo0 info = getDeviceInfo();
            installId = (info != null ? info.O000000o() : null);
        }
        return installId;
    }

    @Override
    public void addConfigCallback(final ConfigCallback callback) {
        // One gate is registered for both config and device info events so it can wait until it
        // has both.
        CallbackGate gate = new CallbackGate(this, callback);
        getCore().O000000o(true, (O000OOo) gate);
        getCore().O000000o(true, (O00O000o) gate);
    }

    /**
     * Waits for both the config and the device info before the first success callback;
     * later results are passed on as updates.
     */
    private static class CallbackGate implements O000OOo, O00O000o {
        private final O00O000o delegate;
        private final ConfigCallback callback;
        private JSONObject config;
        private O00O0Oo0 deviceInfo;
        private boolean delivered = false;

        public CallbackGate(O00O000o listener, ConfigCallback callback) {
            this.delegate = listener;
            this.callback = callback;
        }

        @Override
        public void O000000o(JSONObject object) {
            config = object;
            deliverIfReady();
        }

        private void deliverIfReady() {
            synchronized (this) {
                // After the first success every later event is passed on as an update, even if one
                // side is still unchanged.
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
        public void O000000o(O00O0Oo0 result) {
            // The manager is updated first, so its cached device info is current before the
            // callback runs.
            delegate.O000000o(result);
            deviceInfo = result;

            deliverIfReady();
        }
    }

    @Override
    public void initApp(Application application, String appid) {
        getCore().O000000o(application, appid);
    }

    @Override
    public O00O0o00 getInstallConfig() {
        return installConfig;
    }

    @Override
    public String appendDeviceInfo(Context context, StringBuilder urlBuilder, boolean paramsAppended, O00OOOo requestParam) {
        return getCore().O000000o(context, urlBuilder, paramsAppended, requestParam);
    }

    @Override
    public void appendHeaders(Context context, Map<String, String> headers, boolean gradeMobile, O00OOOo requestParam) {
        getCore().O000000o(context, headers, gradeMobile, requestParam);
    }

    @Override
    public boolean updateConfig(JSONObject object) {
        return getCore().O000000o(object);
    }

    @Override
    public void loadIds() {
        getCore().O000000o(new O000o00() {
            @Override
            public void O000000o(final String did, final String install_id, final String ssid) {
                final InstallManager iManager = InstallManager.this;
                // These ids overwrite any cached values, including with null or empty strings from
                // the core.
                iManager.deviceId = did;
                iManager.installId = install_id;
                iManager.ssid = ssid;
                if (appLog.O000OOoo() != null) {
                    appLog.O000OOoo().onIdLoaded(did, install_id, ssid);
                }
                if (!ConfigRegistry.isDisabled()) {
                    ConfigRegistry.postLazy("local_did_load", new EventThread.Supplier() {
                        @Override
                        public Object get() {
                            JSONObject json = new JSONObject();
                            try {
                                // Put failures are ignored, so a partial JSON object may still be
                                // posted.
                                json.put("appId", appLog.O00000Oo());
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
            public void O000000o(boolean success, String errInfo, final String did, String errTips,
                                          final String install_id, String errTipsDetail, final String ssid) {
                final InstallManager iManager = InstallManager.this;
                iManager.deviceId = did;
                iManager.installId = install_id;
                iManager.ssid = ssid;
                if (appLog.O000OOoo() != null) {
                    appLog.O000OOoo().onRemoteIdGet(success, errInfo, did, errTips, install_id, errTipsDetail, ssid);
                }
                if (!ConfigRegistry.isDisabled()) {
                    ConfigRegistry.postLazy("device_register_end", new EventThread.Supplier() {
                        @Override
                        public Object get() {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("appId", appLog.O00000Oo());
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
    public void O000000o(O00O0Oo0 result) {
        this.deviceInfo = result;
    }

    @Override
    public void applyConfig(O000OO serverConfig) {
        getCore().O00000Oo(serverConfig);
    }

    @Override
    public void scheduleWork(Context context, O000OO serverConfig, long delay, O00OOo0 callback) {
        getCore().O00000Oo(context, serverConfig, delay, callback);
    }

    public interface ConfigCallback {
        void onSuccess(JSONObject config, O00O0Oo0 info);
        void onUpdate(JSONObject config, O00O0Oo0 info);
    }

    @Override
    public void fetchConfig(O000OO serverConfig) {
        getCore().O000000o(serverConfig);
    }

    @Override
    public void postWork(Context context, O000OO serverConfig, long delay, O00OOo0 callback) {
        getCore().O000000o(context, serverConfig, delay, callback);
    }

    private O00O0Oo getCore() {
        if (installCore == null) {
            synchronized (this) {
                if (installCore == null) {
                    // Double-checked lazy init on a volatile field; O00000Oo.O000000o(appLog)
                    // chooses which core factory is used.
                    if (O00000Oo.O000000o(appLog)) {
                        installCore = O0000o00.O000000o();
                    } else {
                        installCore = O0000o00.O00000Oo();
                    }

                }
            }
        }
        return installCore;
    }

}
