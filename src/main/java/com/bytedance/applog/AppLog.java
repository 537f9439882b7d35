package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.bdinstall.HeaderRequest;
import com.bytedance.bdinstall.InstallFacade;
import com.bytedance.bdinstall.InstallManager;
import com.bytedance.bdinstall.InstallOptionsBuilder;
import com.bytedance.bdinstall.InstallResult;
import com.bytedance.bdinstall.NetworkClient;
import com.bytedance.bdinstall.ResponseException;
import com.bytedance.bdinstall.ServerConfig;
import com.bytedance.bdinstall.ServerUrl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static event-tracking facade the app calls. init loads the kept ids and has the install SDK
 * (bdinstall) register the device with the log host (POST {header} to /service/2/device_register/,
 * which answers device_id, install_id and ssid); events are queued and, once a device id is known,
 * uploaded in a batch to /service/2/app_log/ (kept in the queue until the server says "success").
 * AppLog's own network work runs on one worker thread, registration on the install SDK's.
 */
public final class AppLog {
    private static final String TAG = "AppLog";
    /** Default log hosts by server region (InitConfig.setUriConfig). */
    private static final String[] REGION_HOSTS = {"https://log.install-service.example"};
    private static final String SP_NAME = "applog_stats";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "applog"));
    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> queue = new ArrayList<>();

    private static volatile Context context;
    private static volatile InitConfig config;
    private static volatile boolean encryptAndCompress = true;
    private static volatile String customHost;
    private static volatile boolean idsLoaded;
    private static volatile String deviceId = "";
    private static volatile String installId = "";
    private static volatile String ssid = "";
    private static volatile String clientUdid = "";
    private static volatile long userId;
    private static volatile InstallManager install;
    private static volatile String sessionKey = "";

    private AppLog() {
    }

    /** Called before init: whether uploads are encrypted and compressed. Off sends plain JSON. */
    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    /** Sends registration and events to this host instead of the region's default one. */
    public static void setLogHost(boolean enable, String host) {
        customHost = enable ? host : null;
        if (install != null) {
            worker.execute(AppLog::register);
        }
    }

    /** Starts once: ids from storage, then device registration and uploads on the worker. */
    public static synchronized void init(Context ctx, InitConfig initConfig) {
        if (config != null) {
            Log.e(TAG, "AppLog is initialized already");
            return;
        }
        if (TextUtils.isEmpty(initConfig.getAid())) {
            throw new IllegalStateException("App id must not be empty!");
        }
        context = ctx.getApplicationContext();
        config = initConfig;
        worker.execute(AppLog::loadIds);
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

    /** Queues an event (name + params) for upload; empty names are dropped. */
    public static void onEventV3(String event, JSONObject params) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        JSONObject item = new JSONObject();
        try {
            item.put("event", event);
            item.put("params", params == null ? new JSONObject() : new JSONObject(params.toString()));
            item.put("local_time_ms", System.currentTimeMillis());
            item.put("user_id", userId);
            item.put("session_key", sessionKey);
        } catch (JSONException e) {
            return;
        }
        synchronized (queue) {
            queue.add(item);
        }
        worker.execute(AppLog::flush);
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
        return config == null ? null : config.getAid();
    }

    public static Context getContext() {
        return context;
    }

    public static void setUserId(long id) {
        userId = id;
    }

    /** The signed-in user's passport session; events carry it with the user id. */
    public static void setSessionKey(String key) {
        sessionKey = key == null ? "" : key;
    }

    /** The url with the common params appended as query parameters. */
    public static String addNetCommonParams(Context ctx, String url, boolean isGet, HeaderRequest level) {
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
        Map<String, String> p = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(deviceId)) {
            p.put("device_id", deviceId);
        }
        if (!TextUtils.isEmpty(installId)) {
            p.put("iid", installId);
        }
        if (config != null) {
            p.put("aid", config.getAid());
            p.put("channel", config.getChannel());
            p.put("app_name", String.valueOf(config.getAppName()));
        }
        p.put("device_platform", "android");
        p.put("os_version", Build.VERSION.RELEASE);
        return p;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void loadIds() {
        SharedPreferences sp = prefs();
        clientUdid = sp.getString("client_udid", "");
        if (TextUtils.isEmpty(clientUdid)) {
            clientUdid = UUID.randomUUID().toString();
            sp.edit().putString("client_udid", clientUdid).apply();
        }
        deviceId = sp.getString("device_id", "");
        installId = sp.getString("install_id", "");
        ssid = sp.getString("ssid", "");
        idsLoaded = true;
        for (IDataObserver o : observers) {
            o.onIdLoaded(deviceId, installId, ssid);
        }
    }

    private static String host() {
        return customHost != null ? customHost : REGION_HOSTS[0];
    }

    private static JSONObject header() throws JSONException {
        JSONObject h = new JSONObject();
        h.put("aid", config.getAid());
        h.put("app_name", config.getAppName());
        h.put("channel", config.getChannel());
        h.put("package", context.getPackageName());
        h.put("os", "Android");
        h.put("os_version", Build.VERSION.RELEASE);
        h.put("device_model", Build.MODEL);
        h.put("client_udid", clientUdid);
        h.put("device_id", deviceId);
        h.put("install_id", installId);
        return h;
    }

    /**
     * Hands the install SDK the app's config and the log host and asks it to register; its
     * result comes back through onRegistered. A failed attempt is retried by the install SDK.
     */
    private static void register() {
        if (install == null) {
            install = InstallFacade.getInstance();
            install.setListener(result -> worker.execute(() -> onRegistered(result)));
        }
        install.updateState(new InstallOptionsBuilder().setContext(context)
                .setAppId(Integer.parseInt(config.getAid())).setAppKey(config.getAid())
                .setAppName(TextUtils.isEmpty(config.getAppName()) ? "applog_stats" : config.getAppName())
                .setChannel(config.getChannel())
                .setNetworkClient(new InstallNetwork()).setEventDepend(AppLog::onEventV3).build(),
                new ServerConfig(ServerUrl.create(host()), false, false));
        install.requestRegister(true, null);
    }

    /** New ids from the register server: kept, announced to the observers, then events go out. */
    private static void onRegistered(InstallResult result) {
        if (TextUtils.isEmpty(result.deviceId) || TextUtils.isEmpty(result.installId)) {
            return;
        }
        String oldDid = deviceId, oldIid = installId, oldSsid = ssid;
        boolean changed = !result.deviceId.equals(oldDid) || !result.installId.equals(oldIid);
        deviceId = result.deviceId;
        installId = result.installId;
        ssid = result.ssid == null ? "" : result.ssid;
        prefs().edit().putString("device_id", deviceId).putString("install_id", installId)
                .putString("ssid", ssid).apply();
        for (IDataObserver o : observers) {
            o.onRemoteIdGet(changed, oldDid, deviceId, oldIid, installId, oldSsid, ssid);
        }
        flush();
    }

    /** Uploads the queued events in one batch once the device is registered. */
    private static void flush() {
        if (config == null || !config.isAutoStart()) {
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            // Sent once the install SDK has registered the device.
            return;
        }
        List<JSONObject> batch;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
        }
        try {
            JSONObject body = new JSONObject();
            body.put("magic_tag", "ss_app_log");
            body.put("header", header());
            body.put("event_v3", new JSONArray(batch));
            body.put("_gen_time", System.currentTimeMillis());
            JSONObject reply = post("/service/2/app_log/", body);
            if ("success".equals(reply.optString("message"))) {
                synchronized (queue) {
                    queue.removeAll(batch);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "upload failed, events kept", e);
        }
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host() + path).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            if (encryptAndCompress) {
                c.setRequestProperty("Content-Encoding", "gzip");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(bos)) {
                    gz.write(data);
                }
                data = bos.toByteArray();
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            if (c.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + c.getResponseCode());
            }
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    res.write(buf, 0, n);
                }
            }
            return new JSONObject(res.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }

    /** The install SDK's transport: plain POSTs to the given urls. */
    private static final class InstallNetwork implements NetworkClient {
        @Override
        public String post(String url, Map<String, String> params) throws Exception {
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.appendQueryParameter(e.getKey(), e.getValue());
            }
            String body = form.build().getEncodedQuery();
            return new String(send(url, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8),
                    "application/x-www-form-urlencoded", null), StandardCharsets.UTF_8);
        }

        @Override
        public String postBytesWithType(String url, byte[] data, String type) throws Exception {
            return new String(send(url, data, type, null), StandardCharsets.UTF_8);
        }

        @Override
        public String postBytesWithHeaders(String url, byte[] postData, Map<String, String> headers) throws Exception {
            return new String(send(url, postData, null, headers), StandardCharsets.UTF_8);
        }

        @Override
        public byte[] sendBytes(String url, byte[] postData, Map<String, String> headers) throws ResponseException {
            try {
                return send(url, postData, null, headers);
            } catch (Exception e) {
                throw new ResponseException(-1, e);
            }
        }

        private static byte[] send(String url, byte[] data, String type, Map<String, String> headers) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                if (type != null) {
                    c.setRequestProperty("Content-Type", type);
                }
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        c.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(data);
                }
                if (c.getResponseCode() != 200) {
                    throw new ResponseException(c.getResponseCode(), "HTTP " + c.getResponseCode());
                }
                ByteArrayOutputStream res = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        res.write(buf, 0, n);
                    }
                }
                return res.toByteArray();
            } finally {
                c.disconnect();
            }
        }
    }
}
