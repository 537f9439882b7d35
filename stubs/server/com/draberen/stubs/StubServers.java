package com.draberen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app and its SDKs talk to: one HTTP (port 80) and one HTTPS (port 443)
 * server on this machine for every host name in stubs/hosts, dispatching each request by its Host
 * header and path prefix to the handler a stand-in registered. The HTTPS key is made at build time
 * (src/build/StubCert.java) and passed in -Dstubs.keystore. Robolectric may load this class once per
 * sandbox: the servers and the handlers are kept JVM-wide, in the system properties.
 */
public final class StubServers {
    private static final Properties JVM = System.getProperties();
    @SuppressWarnings("unchecked")
    private static final Map<String, HttpHandler> HANDLERS =
            (Map<String, HttpHandler>) JVM.computeIfAbsent("stubs.handlers", k -> new ConcurrentHashMap<>());

    private StubServers() {}

    /** Starts both servers once a JVM; waits while another process holds the ports. */
    public static void start() throws Exception {
        synchronized (HANDLERS) {
            if (JVM.get("stubs.started") == null) {
                listen();
                JVM.put("stubs.started", Boolean.TRUE);
            }
        }
    }

    /**
     * Starts the stand-ins the app's start-up talks to, for the start, and logs each request answered:
     * once the network grant is agreed, the agreement report (every launch), the sensitive-word list,
     * event log and device register, HTTP-DNS, passport token beat, push, survey trigger, remote
     * settings and update check.
     */
    public static void startForApp() throws Exception {
        JVM.put("stubs.log", Boolean.TRUE);
        StatsServer.start();
        SensitiveWordServer.start();
        LogServer.start();
        HttpDnsServer.start();
        PassportServer.start();
        PushServer.start();
        SurveyServer.start();
        SettingsServer.start();
        UpdateServer.start();
    }

    private static void listen() throws Exception {
        HttpServer http = null;
        HttpsServer https;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpHandler dispatch = StubServers::dispatch;
        for (int tries = 0; ; tries++) {
            try {
                http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
                https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
                break;
            } catch (BindException e) {
                if (http != null) http.stop(0);
                http = null;
                if (tries > 600) throw e;
                Thread.sleep(500);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http.createContext("/", dispatch);
        https.createContext("/", dispatch);
        http.start();
        https.start();
    }

    /** Sends requests for {@code host} whose path starts with {@code pathPrefix} to {@code handler}. */
    public static void handle(String host, String pathPrefix, HttpHandler handler) {
        HANDLERS.put(host + pathPrefix, handler);
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String key = host + ex.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLen = -1;
        for (Map.Entry<String, HttpHandler> e : HANDLERS.entrySet()) {
            if (key.startsWith(e.getKey()) && e.getKey().length() > bestLen) {
                best = e.getValue();
                bestLen = e.getKey().length();
            }
        }
        if (best == null) {
            reply(ex, 404, "no stand-in for " + key);
        } else {
            best.handle(ex);
        }
        if (JVM.get("stubs.log") != null) {
            System.out.println("stand-in: " + ex.getRequestMethod() + " " + key + " answered " + ex.getResponseCode());
        }
    }

    /** Writes a whole reply. */
    public static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
