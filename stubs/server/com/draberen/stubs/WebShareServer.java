/*
 * Serves four routes on one path, picked by the r query parameter: it reports which posted image
 * paths already have a stored file with the same base name, stores upload bodies under the last
 * other query value, records a page body only when a Ticket header is present and answers its
 * numbered link, and renders a stored page back as HTML. Images and pages sit in public static
 * collections shared by every request.
 */
package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the note web-page share server (upload-service.example/apps/note-share/index.php):
 * r=api/fileExists tells which images it lacks, r=api/upload keeps an image, r=api/create keeps the
 * page (a request without a Ticket header is "not signed in") and answers its link, which
 * r=page/view serves back.
 */
public final class WebShareServer {
    public static final String HOST = "upload-service.example";
    private static final String PATH = "/apps/note-share/index.php";
    /** Uploaded images by name. */
    public static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** Created pages (the request bodies), page id = index + 1. */
    public static final List<JSONObject> pages = new CopyOnWriteArrayList<>();

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, PATH, WebShareServer::serve);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String route = "";
        String arg = "";
        for (String p : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
            if (p.startsWith("r=")) route = p.substring(2);
            else if (p.contains("=")) arg = p.substring(p.indexOf('=') + 1);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            switch (route) {
                case "api/fileExists": {
                    JSONArray wanted = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("images");
                    JSONObject data = new JSONObject();
                    for (int i = 0; i < wanted.length(); i++) {
                        String path = wanted.getString(i);
                        String name = path.substring(path.lastIndexOf('/') + 1);
                        data.put(path, images.containsKey(name) ? 1 : 0);
                    }
                    StubServers.reply(ex, 200, answer(data).toString());
                    return;
                }
                case "api/upload":
                    images.put(arg, body);
                    StubServers.reply(ex, 200, answer(new JSONObject()).toString());
                    return;
                case "api/create": {
                    String ticket = ex.getRequestHeaders().getFirst("Ticket");
                    if (ticket == null || ticket.isEmpty()) {
                        StubServers.reply(ex, 200, new JSONObject().put("code", 1)
                                .put("errInfo", new JSONObject().put("401", "未登录")).put("data", new JSONObject()).toString());
                        return;
                    }
                    JSONObject page = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    pages.add(page);
                    String id = String.valueOf(pages.size());
                    String url = "https://" + HOST + PATH + "?r=page/view&id=" + id;
                    JSONObject data = new JSONObject().put("url", url).put("is_share", 1).put("id", id)
                            .put("content", page.optString("content")).put("title", page.optString("title"))
                            .put("weibo_content", "<p>" + page.optString("content") + "</p>").put("long_url", url);
                    ex.getResponseHeaders().add("set-ticket", ticket + "; path=/");
                    StubServers.reply(ex, 200, answer(data).toString());
                    return;
                }
                case "page/view": {
                    int n = Integer.parseInt(arg);
                    if (n < 1 || n > pages.size()) {
                        StubServers.reply(ex, 404, "no such page");
                        return;
                    }
                    JSONObject page = pages.get(n - 1);
                    StubServers.reply(ex, 200, "<html><head><title>" + page.optString("title") + "</title></head><body>"
                            + page.optString("content") + "</body></html>");
                    return;
                }
                default:
                    StubServers.reply(ex, 404, "unknown route " + route);
            }
        } catch (Exception e) {
            StubServers.reply(ex, 400, answer(new JSONObject()).toString());
        }
    }

    private static JSONObject answer(JSONObject data) {
        try {
            return new JSONObject().put("code", 0).put("errInfo", new JSONObject()).put("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
