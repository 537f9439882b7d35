package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the passport (account) server prod-one.example, a plain one that lets the code run:
 * every request is kept; a token beat (/passport/token/beat/v2/) hands out a new X-Tt-Token (a beat with a
 * token the server no longer knows answers session_expired); account
 * info (/passport/account/info/v2/) answers the user the presented token belongs to, else
 * session_expired; logout (/passport/user/logout/) drops the token.
 */
public final class PassportServer {
    public static final String HOST = "prod-one.example";
    /** Each request: method, path, query, the X-Tt-Token it carried and its body. */
    public static final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger issued = new AtomicInteger();

    private PassportServer() {}

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/passport/token/beat/", PassportServer::beat);
        StubServers.handle(HOST, "/passport/account/info/", PassportServer::info);
        StubServers.handle(HOST, "/passport/user/logout/", PassportServer::logout);
    }

    /** Ends every session on the server side, as when sessions time out. */
    public static void expireSessions() {
        tokens.clear();
    }

    private static String keep(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("X-Tt-Token");
        try {
            requests.add(new JSONObject().put("method", ex.getRequestMethod()).put("path", ex.getRequestURI().getPath())
                    .put("query", String.valueOf(ex.getRequestURI().getRawQuery())).put("token", String.valueOf(token))
                    .put("sdk_version", String.valueOf(ex.getRequestHeaders().getFirst("passport-sdk-version")))
                    .put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return token;
    }

    private static void answer(HttpExchange ex, String message, JSONObject data) throws IOException {
        try {
            StubServers.reply(ex, 200, new JSONObject().put("message", message).put("data", data).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void beat(HttpExchange ex) throws IOException {
        String old = keep(ex);
        Long user = old == null ? null : tokens.remove(old);
        if (old != null && user == null) {
            try {
                answer(ex, "error", new JSONObject().put("error_name", "session_expired"));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            return;
        }
        String fresh = "tok-" + issued.incrementAndGet();
        tokens.put(fresh, user != null ? user : 1000L + issued.get());
        ex.getResponseHeaders().add("X-Tt-Token", fresh);
        answer(ex, "success", new JSONObject());
    }

    private static void info(HttpExchange ex) throws IOException {
        String token = keep(ex);
        Long user = token == null ? null : tokens.get(token);
        try {
            if (user == null) {
                answer(ex, "error", new JSONObject().put("error_name", "session_expired").put("description", "session expired"));
            } else {
                answer(ex, "success", new JSONObject().put("user_id", user));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void logout(HttpExchange ex) throws IOException {
        String token = keep(ex);
        if (token != null) {
            tokens.remove(token);
        }
        answer(ex, "success", new JSONObject());
    }
}
