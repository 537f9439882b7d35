package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the event-log / device-register server (log.bytedance.net): device_register hands
 * out a device id and install id per client_udid (the same device keeps its ids), app_log keeps
 * every uploaded event_v3 item and answers "success", log_settings keeps each config request's
 * header and answers with the config set for its aid (in configs).
 */
public final class LogServer {
    public static final String HOST = "log.bytedance.net";
    /** Events as uploaded, oldest first. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Register request headers, oldest first. */
    public static final List<JSONObject> registrations = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** The remote config per aid, as the server's operator set it. */
    public static final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    /** Config request headers, oldest first. */
    public static final List<JSONObject> configRequests = new CopyOnWriteArrayList<>();

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/service/2/device_register/", LogServer::register);
        StubServers.handle(HOST, "/service/2/app_log/", LogServer::appLog);
        StubServers.handle(HOST, "/service/2/log_settings/", LogServer::settings);
    }

    private static JSONObject body(HttpExchange ex) throws Exception {
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    private static void register(HttpExchange ex) throws IOException {
        try {
            JSONObject header = body(ex).getJSONObject("header");
            registrations.add(header);
            String udid = header.optString("client_udid");
            JSONObject ids = devices.get(udid);
            if (ids == null) {
                long n = 1000000000L + devices.size() + 1;
                ids = new JSONObject().put("device_id", String.valueOf(n))
                        .put("install_id", String.valueOf(n + 500000000L)).put("ssid", "ss-" + n);
                devices.put(udid, ids);
            }
            StubServers.reply(ex, 200, new JSONObject(ids.toString()).put("message", "success").toString());
        } catch (Exception e) {
            StubServers.reply(ex, 400, "{\"message\":\"bad request\"}");
        }
    }

    private static void appLog(HttpExchange ex) throws IOException {
        try {
            JSONObject body = body(ex);
            String did = body.getJSONObject("header").optString("device_id");
            if (did.isEmpty()) {
                StubServers.reply(ex, 200, "{\"message\":\"no device id\"}");
                return;
            }
            JSONArray list = body.getJSONArray("event_v3");
            for (int i = 0; i < list.length(); i++) {
                events.add(list.getJSONObject(i).put("device_id", did));
            }
            StubServers.reply(ex, 200, "{\"message\":\"success\"}");
        } catch (Exception e) {
            StubServers.reply(ex, 400, "{\"message\":\"bad request\"}");
        }
    }

    private static void settings(HttpExchange ex) throws IOException {
        try {
            JSONObject header = body(ex).getJSONObject("header");
            configRequests.add(header);
            JSONObject config = configs.get(header.optString("aid"));
            JSONObject reply = new JSONObject(config == null ? "{}" : config.toString());
            StubServers.reply(ex, 200, reply.put("magic_tag", "ss_app_log").put("message", "success").toString());
        } catch (Exception e) {
            StubServers.reply(ex, 400, "{\"message\":\"bad request\"}");
        }
    }
}
