package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the push server (push.service.example): server info (/o/server/get: the comet host,
 * port, key, heartbeat), the comet socket (login "+A uid token" answered "-A", heartbeat "+H"
 * answered "-H", messages as Base64 of the AES-encrypted JSON {mid, opcode, body}) and offline
 * messages (/o/message/get?uid=&mid=). Keeps every message pushed, per device uid, and the logins.
 */
public final class PushServer {
    public static final String HOST = "push.service.example";
    public static final List<String> logins = new ArrayList<>();
    private static final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();
    private static final Map<String, OutputStream> sockets = new ConcurrentHashMap<>();
    private static final byte[] key = new byte[16];
    private static ServerSocket comet;
    private static long nextMid = 1;

    private PushServer() {}

    public static synchronized void start() throws Exception {
        StubServers.start();
        if (comet != null) return;
        new SecureRandom().nextBytes(key);
        comet = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(PushServer::accept, "push-comet");
        t.setDaemon(true);
        t.start();
        StubServers.handle(HOST, "/o/server/get", PushServer::serverInfo);
        StubServers.handle(HOST, "/o/message/get", PushServer::offline);
    }

    private static Map<String, String> query(HttpExchange ex) throws Exception {
        Map<String, String> q = new ConcurrentHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    private static void serverInfo(HttpExchange ex) {
        try {
            JSONObject data = new JSONObject().put("host", HOST).put("port", comet.getLocalPort())
                    .put("key", Base64.getEncoder().encodeToString(key)).put("heartbeat", 240)
                    .put("token", "t-" + query(ex).get("uid"));
            StubServers.reply(ex, 200, new JSONObject().put("code", 0).put("data", data).toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void offline(HttpExchange ex) {
        try {
            Map<String, String> q = query(ex);
            long mid = Long.parseLong(q.getOrDefault("mid", "0"));
            JSONArray data = new JSONArray();
            for (JSONObject m : messages.getOrDefault(q.get("uid"), new ArrayList<>())) {
                if (m.getLong("mid") > mid) data.put(m);
            }
            StubServers.reply(ex, 200, new JSONObject().put("code", 0).put("data", data).toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void accept() {
        while (true) {
            try {
                Socket s = comet.accept();
                Thread t = new Thread(() -> serve(s), "push-conn");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("+A ")) {
                    String uid = line.split(" ")[1];
                    synchronized (logins) { logins.add(uid); }
                    sockets.put(uid, out);
                    write(out, "-A");
                } else if (line.equals("+H")) {
                    write(out, "-H");
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void write(OutputStream out, String line) throws Exception {
        synchronized (out) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** Keeps a message for the device and sends it over its socket if it is logged in. */
    public static synchronized void push(String uid, String opcode, String body) throws Exception {
        JSONObject m = new JSONObject().put("mid", nextMid++).put("opcode", opcode).put("body", body);
        messages.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
        OutputStream out = sockets.get(uid);
        if (out != null) {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            write(out, Base64.getEncoder().encodeToString(c.doFinal(m.toString().getBytes(StandardCharsets.UTF_8))));
        }
    }
}
