/*
 * Routes four Weibo API paths on one stub host, keeping every status and article body in posts,
 * whose size numbers the replies.
 */
package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the Weibo open API (api.weibo.com). Sign-in (/oauth2/access_token) is a plain
 * stand-in that hands out a token. Posts (/2/statuses/share.json, /proxy/article/*) are kept, with
 * the status text found in the form or multipart body, and answered with what was posted.
 */
public final class WeiboServer {
    public static final String HOST = "api.weibo.com";
    /** Bodies of the posts received (form or multipart text), oldest first. */
    public static final List<String> posts = new CopyOnWriteArrayList<>();
    private static int tokens;

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/oauth2/access_token", WeiboServer::token);
        StubServers.handle(HOST, "/2/statuses/", WeiboServer::status);
        StubServers.handle(HOST, "/proxy/article/", WeiboServer::article);
        StubServers.handle(HOST, "/2/users/show.json", WeiboServer::user);
    }

    /**
     * Accepts any request and answers a new numbered token, whereas Weibo checks the client
     * credentials and authorization code and refuses bad ones.
     */
    private static synchronized void token(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        tokens++;
        reply(ex, "{\"access_token\":\"token-" + tokens + "\",\"uid\":\"" + (1000 + tokens)
                + "\",\"expires_in\":86400,\"refresh_token\":\"refresh-" + tokens + "\"}");
    }

    private static void status(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        posts.add(body);
        reply(ex, "{\"id\":" + posts.size() + ",\"text\":" + JSONObject.quote(body) + "}");
    }

    private static void article(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        posts.add(body);
        reply(ex, "{\"code\":100000,\"msg\":\"ok\",\"data\":{\"url\":\"https://" + HOST + "/article/" + posts.size()
                + "\",\"object_id\":\"" + posts.size() + "\"}}");
    }

    private static void user(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getQuery());
        String uid = query.replaceAll(".*uid=([^&]*).*", "$1");
        reply(ex, "{\"id\":\"" + uid + "\",\"screen_name\":\"user" + uid + "\",\"profile_image_url\":\"\"}");
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "application/json");
        StubServers.reply(ex, 200, json);
    }
}
