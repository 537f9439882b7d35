package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the update server (www.updates.example): answers the update SDK's version check
 * (/check_version/v6/) with the version last published to it, and serves that version's APK (/apk/).
 * Keeps the query of every check it received.
 */
public final class UpdateServer {
    public static final String HOST = "www.updates.example";
    public static final List<String> checks = Collections.synchronizedList(new ArrayList<>());
    private static volatile JSONObject published;
    private static volatile byte[] apk;

    private UpdateServer() {}

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/check_version/", UpdateServer::check);
        StubServers.handle(HOST, "/apk/", UpdateServer::download);
    }

    /** Publishes a version; its APK is served at /apk/<versionCode>.apk. A null apk withdraws all. */
    public static void publish(int versionCode, String versionName, String whatsNew, byte[] apkBytes) throws JSONException {
        apk = apkBytes;
        published = apkBytes == null ? null : new JSONObject().put("version_code", versionCode)
                .put("real_version_code", versionCode).put("version_name", versionName).put("whats_new", whatsNew)
                .put("download_url", "https://" + HOST + "/apk/" + versionCode + ".apk");
    }

    private static void check(HttpExchange ex) throws IOException {
        checks.add(ex.getRequestURI().getRawQuery());
        JSONObject body = new JSONObject();
        try {
            body.put("message", "success").put("data", published != null ? published : new JSONObject().put("version_code", 0));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        StubServers.reply(ex, 200, body.toString());
    }

    private static void download(HttpExchange ex) throws IOException {
        byte[] b = apk;
        if (b == null) {
            StubServers.reply(ex, 404, "");
            return;
        }
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
