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
 * session_expired; logout (/passport/user/logout/) drops the token. Sign-in: send_code keeps a code for the
 * phone (six digits if asked with is6Digits=1; read it with codeSentTo, as the SMS would), sms_login with that code signs the phone's user in
 * (made on first sign-in), mobile login signs in a phone it knows, cancel/login the user of a token; a
 * sign-in hands out a new X-Tt-Token. Phone numbers arrive xor-hex encoded, as the SDK sends them.
 * Asked to (verifyNextSendCode), the next send_code sends no code and asks for a captcha instead: its answer
 * carries a bdturing-verify header naming the page on CaptchaServer; the next one (the client's retry) is answered as usual.
 */
public final class PassportServer {
    public static final String HOST = "prod-one.example";
    /** Each request: method, path, query, the X-Tt-Token it carried and its body. */
    public static final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger issued = new AtomicInteger();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, Long> users = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUser = new AtomicInteger(2000);
    /** Whether the next send_code asks for a captcha (cleared when it does). */
    public static volatile boolean verifyNextSendCode;

    private PassportServer() {}

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle(HOST, "/passport/token/beat/", PassportServer::beat);
        StubServers.handle(HOST, "/passport/account/info/", PassportServer::info);
        StubServers.handle(HOST, "/passport/user/logout/", PassportServer::logout);
        StubServers.handle(HOST, "/passport/mobile/send_code/", PassportServer::sendCode);
        StubServers.handle(HOST, "/passport/mobile/sms_login/", PassportServer::smsLogin);
        StubServers.handle(HOST, "/passport/mobile/login/", PassportServer::mobileLogin);
        StubServers.handle(HOST, "/passport/cancel/login/", PassportServer::cancelLogin);
    }

    /** The last code sent to this phone, or null. */
    public static String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /** The form fields and query parameters of this exchange's request (kept by keep). */
    private static Map<String, String> fields(HttpExchange ex) {
        Map<String, String> f = new java.util.HashMap<>();
        JSONObject r = (JSONObject) ex.getAttribute("kept");
        for (String part : (r.optString("query") + "&" + r.optString("body")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                f.put(java.net.URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    /** Undoes the SDK's xor-hex encoding of phone numbers and codes. */
    private static String unxor(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            return hex;
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ 5);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange ex, int code, String description) throws IOException {
        try {
            answer(ex, "error", new JSONObject().put("error_code", code).put("description", description));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The user id and phone of the last sign-in, which the notes ticket server (SyncServer) turns into a ticket. */
    public static volatile String[] lastSignIn;

    private static void signIn(HttpExchange ex, long user, String phone, boolean fresh) throws IOException {
        lastSignIn = new String[] {String.valueOf(user), phone};
        String token = "tok-" + issued.incrementAndGet();
        tokens.put(token, user);
        ex.getResponseHeaders().add("X-Tt-Token", token);
        try {
            answer(ex, "success", new JSONObject().put("user_id", user).put("sec_user_id", "sec-" + user)
                    .put("session_key", token).put("mobile", phone).put("name", "user" + user)
                    .put("screen_name", "user" + user).put("new_user", fresh ? 1 : 0));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void sendCode(HttpExchange ex) throws IOException {
        keep(ex);
        String phone = unxor(fields(ex).get("mobile"));
        if (phone == null || phone.isEmpty()) {
            error(ex, 1001, "mobile missing");
            return;
        }
        if (verifyNextSendCode) {
            verifyNextSendCode = false;
            ex.getResponseHeaders().add("bdturing-verify", "https://" + CaptchaServer.HOST + "/view?type=3");
            error(ex, 1105, "captcha required");
            return;
        }
        // A six-digit code when the client asks for one (is6Digits=1), else four digits.
        int size = "1".equals(fields(ex).get("is6Digits")) ? 100000 : 1000;
        codes.put(phone, String.valueOf(size + new java.util.Random().nextInt(9 * size)));
        try {
            answer(ex, "success", new JSONObject().put("mobile", phone).put("retry_time", 60));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void smsLogin(HttpExchange ex) throws IOException {
        keep(ex);
        Map<String, String> f = fields(ex);
        String phone = unxor(f.get("mobile"));
        String code = codes.get(String.valueOf(phone));
        if (code == null || !code.equals(unxor(f.get("code")))) {
            error(ex, 1202, "wrong sms code");
            return;
        }
        codes.remove(phone);
        boolean fresh = !users.containsKey(phone);
        long user = users.computeIfAbsent(phone, p -> (long) nextUser.getAndIncrement());
        signIn(ex, user, phone, fresh);
    }

    private static void mobileLogin(HttpExchange ex) throws IOException {
        keep(ex);
        String phone = unxor(fields(ex).get("mobile"));
        Long user = phone == null ? null : users.get(phone);
        if (user == null) {
            error(ex, 1011, "account not registered");
            return;
        }
        signIn(ex, user, phone, false);
    }

    private static void cancelLogin(HttpExchange ex) throws IOException {
        keep(ex);
        String token = fields(ex).get("token");
        Long user = token == null ? null : tokens.get(token);
        if (user == null) {
            error(ex, 1001, "token invalid");
            return;
        }
        signIn(ex, user, "", false);
    }

    /** Ends every session on the server side, as when sessions time out. */
    public static void expireSessions() {
        tokens.clear();
    }

    private static String keep(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("X-Tt-Token");
        try {
            JSONObject kept = new JSONObject().put("method", ex.getRequestMethod()).put("path", ex.getRequestURI().getPath())
                    .put("query", String.valueOf(ex.getRequestURI().getRawQuery())).put("token", String.valueOf(token))
                    .put("sdk_version", String.valueOf(ex.getRequestHeaders().getFirst("passport-sdk-version")))
                    .put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.setAttribute("kept", kept);
            requests.add(kept);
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
