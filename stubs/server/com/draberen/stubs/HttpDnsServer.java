package com.draberen.stubs;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the HTTP-DNS server (dig.bdurl.net): {@code GET /q?host=a,b} answers each asked host
 * with the addresses this machine resolves it to (stubs/hosts), ttl 60; it keeps the hosts asked.
 */
public final class HttpDnsServer {
    public static final List<String> asked = new CopyOnWriteArrayList<>();

    private HttpDnsServer() {
    }

    public static void start() throws Exception {
        StubServers.start();
        StubServers.handle("dig.bdurl.net", "/q", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            JSONArray data = new JSONArray();
            try {
                String hosts = query == null ? "" : URLDecoder.decode(query.replaceFirst("^host=", ""), "UTF-8");
                for (String host : hosts.split(",")) {
                    if (host.isEmpty()) continue;
                    asked.add(host);
                    JSONArray v4 = new JSONArray();
                    JSONArray v6 = new JSONArray();
                    try {
                        for (InetAddress a : InetAddress.getAllByName(host)) (a instanceof Inet6Address ? v6 : v4).put(a.getHostAddress());
                    } catch (java.net.UnknownHostException unknown) {
                        continue;
                    }
                    data.put(new JSONObject().put("host", host).put("ips", v4).put("ipv6", v6).put("ttl", 60));
                }
                StubServers.reply(ex, 200, new JSONObject().put("data", data).toString());
            } catch (org.json.JSONException e) {
                StubServers.reply(ex, 500, e.toString());
            }
        });
    }
}
