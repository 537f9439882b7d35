package com.bytedance.ttnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.bytedance.retrofit2.Response;
import com.draberen.stubs.HttpDnsServer;
import com.draberen.stubs.StubServers;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DnsManager;
import unnamed.DnsResult;
import unnamed.Header3;
import unnamed.HeaderRuleMatcher;
import unnamed.HttpStatusException;
import unnamed.RequestBody2;
import unnamed.RetrofitManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkStackTest {
    /** What the API host received: one JSON object a request (method, uri, headers, body). */
    static final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
        StubServers.handle("ib.snssdk.com", "/", NetworkStackTest::echo);
        StubServers.handle("isub.snssdk.com", "/", NetworkStackTest::echo);
        HttpDnsServer.start();
    }

    /** Stand-in API host: keeps the request, answers 200 with it, sets a cookie, or the status asked in ?status=. */
    static void echo(HttpExchange ex) throws java.io.IOException {
        JSONObject r = new JSONObject();
        try {
            r.put("method", ex.getRequestMethod()).put("uri", ex.getRequestURI().toString())
                    .put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject h = new JSONObject();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) h.put(e.getKey().toLowerCase(), e.getValue().get(0));
            r.put("headers", h);
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        received.add(r);
        String q = ex.getRequestURI().getQuery();
        int status = q != null && q.startsWith("status=") ? Integer.parseInt(q.substring(7)) : 200;
        ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + received.size() + "; Path=/");
        StubServers.reply(ex, status, r.toString());
    }

    @Before
    public void init() {
        received.clear();
        Context context = RuntimeEnvironment.getApplication();
        TTNetInit.setTTNetDepend(new AppDepend(context));
        TTNetInit.tryInitTTNet(context, (Application) context, new CommonParams(), null, null, true);
    }

    private static INetworkApi api() {
        return RetrofitManager.createService("http://ib.snssdk.com/", INetworkApi.class);
    }

    @Test
    public void getAndPostReachServerWithHeadersQueryBodyAndCookies() throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("q", "notes app");
        Response<String> get = api().doGet(true, -1, "api/get", query,
                Collections.singletonList(new Header3("X-Test", "a")), null).execute();
        JSONObject seen = received.get(0);
        assertEquals("GET", seen.getString("method"));
        assertEquals("/api/get?q=notes+app&aid=1883", seen.getString("uri"));
        assertEquals("a", seen.getJSONObject("headers").getString("x-test"));
        assertEquals(seen.toString(), get.body());
        assertEquals(200, get.code());

        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", "n 1");
        api().doPost(-1, "/api/form", null, form, null, null).execute();
        JSONObject post = received.get(1);
        assertEquals("POST", post.getString("method"));
        assertEquals("name=n%201", post.getString("body"));
        assertTrue(post.getJSONObject("headers").getString("content-type").startsWith("application/x-www-form-urlencoded"));
        // the cookie the first answer set goes back with the next request
        assertEquals("sessionid=1", post.getJSONObject("headers").getString("cookie"));

        String json = api().postBody(-1, "api/raw", null,
                new RequestBody2("application/json", "{\"k\":1}".getBytes(StandardCharsets.UTF_8)), null).execute().body();
        assertEquals("{\"k\":1}", new JSONObject(json).getString("body"));
    }

    @Test
    public void errorStatusBecomesHttpStatusException() throws Exception {
        try {
            api().doGet(false, -1, "api/get?status=503", null, null, null).execute();
            fail();
        } catch (HttpStatusException e) {
            assertEquals(503, e.getStatusCode());
        }
    }

    @Test
    public void globalInterceptorChangesEveryRequest() throws Exception {
        RetrofitManager.addInterceptor(chain -> {
            List<Header3> headers = new ArrayList<>(chain.request().getHeaders());
            headers.add(new Header3("x-tt-bypass-bdturing", "1"));
            return chain.proceed(chain.request().newBuilder().setHeaders(headers).build());
        });
        api().doGet(false, -1, "api/x", null, null, null).execute();
        assertEquals("1", received.get(0).getJSONObject("headers").getString("x-tt-bypass-bdturing"));
        assertNull(received.get(0).getJSONObject("headers").opt("x-test"));
    }

    @Test
    public void hostsAreResolvedByHttpDnsThenFromItsCache() throws Exception {
        HttpDnsServer.asked.clear();
        RetrofitManager.createService("http://isub.snssdk.com/", INetworkApi.class)
                .doGet(false, -1, "api/dns", null, null, null).execute();
        assertEquals(Collections.singletonList("isub.snssdk.com"), HttpDnsServer.asked);
        DnsResult again = DnsManager.getInstance().lookup("isub.snssdk.com");
        assertEquals(DnsResult.Source.HTTPDNS_CACHE, again.source);
        assertEquals(Collections.singletonList("127.0.0.1"), again.ipv4List);
    }

    /** The app's common parameters: its aid on every url that asks for them. */
    static final class CommonParams implements HeaderRuleMatcher.ApiHook<Object> {
        public void handleApiError(String url, Throwable e, long time, Object tag) {}
        public void handleApiOk(String url, long time, Object tag) {}
        public String addCommonParams(String url, boolean post) { return url + (url.contains("?") ? "&" : "?") + "aid=1883"; }
        public void putCommonParams(Map<String, String> params, boolean post) { params.put("aid", "1883"); }
        public Map<String, String> getCommonParamsByLevel(int level) { return null; }
        public String addRequestVertifyParams(String url, boolean encrypt, Object... args) { return url; }
        public void onTryInit() {}
    }

    static final class AppDepend implements ITTNetDepend {
        private final Context context;
        AppDepend(Context context) { this.context = context; }
        public Context getContext() { return context; }
        public int getAppId() { return 1883; }
        public boolean isPrivateApiAccessEnabled() { return true; }
        public String[] getConfigServers() { return new String[0]; }
        public String getHostSuffix() { return ".snssdk.com"; }
        public Map<String, String> getTTNetServiceDomainMap() { return Collections.singletonMap("httpdns", "dig.bdurl.net"); }
        public int getProviderInt(Context c, String n, int d) { return d; }
        public String getProviderString(Context c, String n, String d) { return d; }
        public void saveMapToProvider(Context c, Map<String, ?> m) {}
        public void monitorLogSend(String t, JSONObject j) {}
        public boolean isCronetPluginInstalled() { return false; }
        public String getShareCookieMainDomain() { return null; }
        public void onShareCookieConfigUpdated(String d) {}
        public ArrayList<String> getCookieFlushPathList() { return null; }
        public void onColdStartFinish() {}
        public void mobOnEvent(Context c, String t, String n, JSONObject p) {}
    }
}
