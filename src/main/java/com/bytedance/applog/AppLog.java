/*
 * A static facade that holds process-wide tracking state and forwards events and settings to the
 * default AppLogInstance from AppLog2. init stores the config, starts AppLog2, then queues loadIds
 * and, with auto start, register on one worker thread. register fetches the InstallManager once
 * and sets a listener that hands results back to the worker. onRegistered persists new ids, tells
 * observers on the main thread and has the instance flush. The ids live in volatile statics that
 * the getters and commonParams read.
 */
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.bdinstall.HeaderRequest;
import com.bytedance.bdinstall.InstallFacade;
import com.bytedance.bdinstall.InstallManager;
import com.bytedance.bdinstall.InstallResult;
import com.bytedance.bdinstall.ServerConfig;
import com.bytedance.bdinstall.ServerUrl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Static event-tracking facade the app calls, over the default instance of AppLog2
 * (AppLogInstance). init starts that instance and has the install SDK (bdinstall) register the
 * device with the log host (POST {header} to /service/2/device_register/, which answers device_id,
 * install_id and ssid); the ids are kept here. Events go to the instance, which queues them and,
 * once the device is registered, uploads them to /service/2/app_log/.
 */
public final class AppLog {
    private static final String TAG = "AppLog";
    /** Default log hosts by server region (InitConfig.setUriConfig). */
    private static final String[] REGION_HOSTS = {"https://log.install-service.example"};
    private static final String SP_NAME = "applog_stats";

    /**
     * A single thread runs loadIds, register and onRegistered one at a time, in submission order.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "applog"));
    /**
     * Copy-on-write lets observers be added while loadIds or the main-thread callback iterates the
     * list.
     */
    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();

    private static volatile Context context;
    private static volatile InitConfig config;
    /**
     * Kept so that a host set before init is applied to the config inside init.
     */
    private static volatile String customHost;
    private static volatile boolean idsLoaded;
    private static volatile String deviceId = "";
    private static volatile String installId = "";
    private static volatile String ssid = "";
    private static volatile String clientUdid = "";
    /**
     * Null until the first register runs. setLogHost re-registers only once it is set.
     */
    private static volatile InstallManager install;

    private AppLog() {
    }

    private static AppLogInstance instance() {
        // The cast holds only while AppLog2's delegate is an AppLogInstance.
        return (AppLogInstance) AppLog2.getDelegate();
    }

    /** Called before init: whether uploads are encrypted and compressed. Off sends plain JSON. */
    public static void setEncryptAndCompress(boolean enable) {
        instance().setEncryptEnabled(enable);
    }

    /** Sends registration and events to this host instead of the region's default one. */
    public static void setLogHost(boolean enable, String host) {
        // Disabling clears the custom host, so host() falls back to the region default.
        customHost = enable ? host : null;
        if (config != null) {
            config.setUriConfig(enable ? UriConfig.createByDomain(host, null) : null);
        }
        if (install != null) {
            // After a first registration, changing the host registers again on the worker against
            // the new host.
            worker.execute(AppLog::register);
        }
    }

    /** Starts once: ids from storage, then device registration and uploads on the worker. */
    public static synchronized void init(Context ctx, InitConfig initConfig) {
        // config doubles as the initialised flag, so a second call is logged and ignored.
        if (config != null) {
            Log.e(TAG, "AppLog is initialized already");
            return;
        }
        // The check runs before any field is assigned, so a rejected config leaves AppLog
        // uninitialised.
        if (TextUtils.isEmpty(initConfig.getAid())) {
            throw new IllegalStateException("App id must not be empty!");
        }
        context = ctx.getApplicationContext();
        config = initConfig;
        if (customHost != null) {
            initConfig.setUriConfig(UriConfig.createByDomain(customHost, null));
        }
        AppLog2.init(context, initConfig);
        // Queued before register on the single worker, so the stored ids are loaded before
        // registration starts.
        worker.execute(AppLog::loadIds);
        // Without auto start, init queues no registration.
        if (initConfig.isAutoStart()) {
            worker.execute(AppLog::register);
        }
    }

    public static void addDataObserver(IDataObserver observer) {
        observers.add(observer);
        // Ids loaded before the observer came are delivered to it at once.
        if (idsLoaded) {
            observer.onIdLoaded(deviceId, installId, ssid);
        }
    }

    /** Hands an event (name + params) to the instance, which queues it for upload. */
    public static void onEventV3(String event, JSONObject params) {
        AppLog2.onEvent(event, params);
    }

    public static String getDid() {
        return deviceId;
    }

    public static String getIid() {
        return installId;
    }

    public static String getClientUdid() {
        return clientUdid;
    }

    public static String getAppId() {
        // Returns null before init without touching AppLog2.
        return config == null ? null : AppLog2.getAppId();
    }

    public static Context getContext() {
        return context;
    }

    public static void setUserId(long id) {
        instance().setUserId(id);
    }

    /** The signed-in user's passport session; the uploads' header carries it. */
    public static void setSessionKey(String key) {
        // A null key is stored as an empty string.
        instance().setHeaderInfo("session_key", key == null ? "" : key);
    }

    /** The url with the common params appended as query parameters. */
    public static String addNetCommonParams(Context ctx, String url, boolean isGet, HeaderRequest level) {
        // Unlike putCommonParams, this does not check the url's existing query, so appended values
        // sit beside any already present.
        Uri.Builder b = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : commonParams().entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue());
        }
        return b.build().toString();
    }

    /** Puts the common params into the map, keeping values it already holds. */
    public static void putCommonParams(Context ctx, Map<String, String> params, boolean isGet, HeaderRequest level) {
        for (Map.Entry<String, String> e : commonParams().entrySet()) {
            if (!params.containsKey(e.getKey())) {
                params.put(e.getKey(), e.getValue());
            }
        }
    }

    private static Map<String, String> commonParams() {
        // LinkedHashMap keeps insertion order, which sets the order of the query parameters.
        Map<String, String> p = new LinkedHashMap<>();
        // The ids are left out while empty, that is, before loadIds or a registration supplies
        // them.
        if (!TextUtils.isEmpty(deviceId)) {
            p.put("device_id", deviceId);
        }
        if (!TextUtils.isEmpty(installId)) {
            p.put("iid", installId);
        }
        if (config != null) {
            p.put("aid", config.getAid());
            p.put("channel", config.getChannel());
            // String.valueOf turns an unset app name into the text "null".
            p.put("app_name", String.valueOf(config.getAppName()));
        }
        p.put("device_platform", "android");
        p.put("os_version", Build.VERSION.RELEASE);
        return p;
    }

    private static SharedPreferences prefs() {
        // Needs context, so it works only after init.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void loadIds() {
        SharedPreferences sp = prefs();
        clientUdid = sp.getString("client_udid", "");
        // A client udid is generated once and persisted, so later launches reuse it.
        if (TextUtils.isEmpty(clientUdid)) {
            clientUdid = UUID.randomUUID().toString();
            sp.edit().putString("client_udid", clientUdid).apply();
        }
        deviceId = sp.getString("device_id", "");
        installId = sp.getString("install_id", "");
        ssid = sp.getString("ssid", "");
        // The flag is set after the ids are assigned, so addDataObserver delivers loaded values.
        idsLoaded = true;
        for (IDataObserver o : observers) {
            o.onIdLoaded(deviceId, installId, ssid);
        }
    }

    private static String host() {
        return customHost != null ? customHost : REGION_HOSTS[0];
    }

    /**
     * Has the instance's install service (unnamed.InstallManager) hand the install SDK the app's
     * config and the log host and register; the result comes back through onRegistered. A failed attempt is retried by the install SDK.
     */
    private static void register() {
        // The manager and its listener are set up only on the first call. The listener moves
        // results onto the worker, so onRegistered never overlaps loadIds or register.
        if (install == null) {
            install = InstallFacade.getInstance();
            install.setListener(result -> worker.execute(() -> onRegistered(result)));
        }
        instance().startInstall(new ServerConfig(ServerUrl.create(host()), false, false));
    }

    /**
     * New ids from the register server: kept, announced to the observers on the main thread (they
     * start the app's start-up chain, which needs a Looper), then the instance uploads.
     */
    private static void onRegistered(InstallResult result) {
        // A result without both ids is ignored, and the previous ids stay.
        if (TextUtils.isEmpty(result.deviceId) || TextUtils.isEmpty(result.installId)) {
            return;
        }
        String oldDid = deviceId, oldIid = installId, oldSsid = ssid;
        // Only the device and install ids decide changed. A change to ssid alone reports false.
        boolean changed = !result.deviceId.equals(oldDid) || !result.installId.equals(oldIid);
        deviceId = result.deviceId;
        installId = result.installId;
        ssid = result.ssid == null ? "" : result.ssid;
        // Persisted before observers are told, so the next launch's loadIds sees the new ids.
        prefs().edit().putString("device_id", deviceId).putString("install_id", installId)
                .putString("ssid", ssid).apply();
        // Local copies are captured for the posted task, so observers see this result's values
        // even if a later registration overwrites the statics first.
        String did = deviceId, iid = installId, newSsid = ssid;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IDataObserver o : observers) {
                o.onRemoteIdGet(changed, oldDid, did, oldIid, iid, oldSsid, newSsid);
            }
        });
        // Runs on the worker right after the post, without waiting for the observers on the main
        // thread.
        instance().flush();
    }
}
