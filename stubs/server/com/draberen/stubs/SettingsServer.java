package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the remote settings server (settings.example/service/settings/v3/): serves the
 * settings it holds (set by whoever runs it), keeps each request's query, and hands back the
 * ctx_infos the client sent (or a new one) so the client keeps it for the next request.
 */
public final class SettingsServer {
    public static final String HOST = "settings.example";
    /** The settings this server hands out. */
    public static final JSONObject settings = new JSONObject();
    /** Query strings of the requests, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/service/settings/v3/", SettingsServer::settings);
    }

    private static void settings(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getRawQuery());
        requests.add(query);
        try {
            String ctx = "ctx-" + requests.size();
            for (String p : query.split("&")) {
                if (p.startsWith("ctx_infos=")) {
                    ctx = p.substring("ctx_infos=".length());
                }
            }
            JSONObject data = new JSONObject().put("settings", new JSONObject(settings.toString()))
                    .put("vid_info", new JSONObject()).put("ctx_infos", ctx);
            StubServers.reply(ex, 200, new JSONObject().put("message", "success").put("data", data).toString());
        } catch (Exception e) {
            StubServers.reply(ex, 500, "{\"message\":\"error\"}");
        }
    }
}
