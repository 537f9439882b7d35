package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Stand-in for the sensitive-word check servers: yun.example (…index.php?r=dirt/check) judges a
 * text against the words it holds ({"status":"pass"} or a rejection carrying the list version),
 * and setting.example/config/keyword_android.json tells the current list version.
 */
public final class SensitiveWordServer {
    /** Words a text must not contain. */
    public static final Set<String> words = new CopyOnWriteArraySet<>();
    /** Texts that were checked, oldest first. */
    public static final List<String> checked = new CopyOnWriteArrayList<>();
    public static volatile int version = 1;

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle("yun.example", "/apps/note-share/index.php", SensitiveWordServer::check);
        StubServers.handle("setting.example", "/config/keyword_android.json", SensitiveWordServer::listVersion);
    }

    private static void check(HttpExchange ex) throws IOException {
        String text;
        try {
            text = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).optString("content");
        } catch (Exception e) {
            StubServers.reply(ex, 400, "{\"code\":400}");
            return;
        }
        checked.add(text);
        for (String w : words) {
            if (text.contains(w)) {
                StubServers.reply(ex, 200, "{\"code\":2224,\"errInfo\":{\"2224\":\"sensitive\"},\"data\":{\"status\":\"reject\",\"version\":" + version + "}}");
                return;
            }
        }
        StubServers.reply(ex, 200, "{\"code\":0,\"errInfo\":{},\"data\":{\"status\":\"pass\"}}");
    }

    private static void listVersion(HttpExchange ex) throws IOException {
        StubServers.reply(ex, 200, "{\"version\":" + version + ",\"md5\":\"\",\"uri\":\"\"}");
    }
}
