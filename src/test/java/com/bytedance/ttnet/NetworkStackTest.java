/*
 * Tests the app's network stack against local servers. servers puts echo on two hosts and starts
 * HttpDnsServer; echo stores each request as JSON in received, answers with that same JSON and
 * sets a cookie. init runs before every test, clears received and repeats the app's set-up with
 * TTNetHelper.init and NoteNetworkClient as the default NetworkClient. The tests go through
 * NetworkClient and RetrofitManager services and check methods, URIs, headers, bodies, cookies,
 * the mapping of error statuses to exceptions, a global interceptor and HTTP DNS caching.
 */
package com.bytedance.ttnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.bytedance.common.utility.NetworkClient;
import com.bytedance.common.utility.ResponseCodeException;
import com.bytedance.retrofit2.Response;
import com.draberen.applogdeviceid.NoteNetworkClient;
import com.draberen.applogdeviceid.TTNetHelper;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DnsManager;
import unnamed.DnsResult;
import unnamed.Header3;
import unnamed.HttpStatusException;
import unnamed.RequestBody2;
import unnamed.RetrofitManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkStackTest {
    /** What the API host received: one JSON object a request (method, uri, headers, body). */
    static final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());

    /** Started from @Before: servers started in @BeforeClass fail every TLS handshake under Robolectric. */
    static void servers() throws Exception {
        // Handlers are keyed by host and path, and "/" covers every path on the host, so all
        // requests to these hosts reach echo.
        StubServers.start();
        StubServers.handle("ib.snssdk.com", "/", NetworkStackTest::echo);
        StubServers.handle("isub.snssdk.com", "/", NetworkStackTest::echo);
        HttpDnsServer.start();
    }

    /** Stand-in API host: keeps the request, answers with it and sets a cookie; ?status=N answers status N. */
    static void echo(HttpExchange ex) throws java.io.IOException {
        JSONObject r = new JSONObject();
        try {
            r.put("method", ex.getRequestMethod()).put("uri", ex.getRequestURI().toString())
                    .put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject h = new JSONObject();
            // Header names are lowercased and only the first value is kept, so tests look headers
            // up by lowercase name.
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) h.put(e.getKey().toLowerCase(), e.getValue().get(0));
            r.put("headers", h);
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        // The request is stored before the reply, so received.size() counts it: the first answer
        // sets sessionid=1.
        received.add(r);
        String q = ex.getRequestURI().getQuery();
        // Only a query that starts with "status=" picks the status: "status=503" gives substring
        // "503". Any other query, such as "aid=1883", gets 200.
        int status = q != null && q.startsWith("status=") ? Integer.parseInt(q.substring(7)) : 200;
        ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + received.size() + "; Path=/");
        // The body is the stored JSON, so the client gets back exactly what the server saw.
        StubServers.reply(ex, status, r.toString());
    }

    @Before
    public void init() throws Exception {
        servers();
        // received is cleared after the servers start, so index 0 is always this test's first
        // request.
        received.clear();
        // the app's own set-up, as AppInitializer does it
        Context context = RuntimeEnvironment.getApplication();
        TTNetHelper.init(context);
        NetworkClient.setDefault(new NoteNetworkClient());
    }

    private static INetworkApi api() {
        // Each call builds a new service with an http base URL; paths passed to it are resolved
        // against that base.
        return RetrofitManager.createService("http://ib.snssdk.com/", INetworkApi.class);
    }

    @Test
    public void sdkRequestsReachServerWithHeadersAndBodyAndAnswerComesBack() throws Exception {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("X-SS-REQ-TICKET", "42");
        String answer = NetworkClient.getDefault().post("http://ib.snssdk.com/service/2/device_register/?aid=1883",
                "{\"magic_tag\":\"ss_app_log\"}".getBytes(StandardCharsets.UTF_8), headers, null);
        JSONObject seen = received.get(0);
        // The answer string equals the stored request, which shows the body came back unchanged.
        assertEquals(seen.toString(), answer);
        assertEquals("POST", seen.getString("method"));
        assertEquals("/service/2/device_register/?aid=1883", seen.getString("uri"));
        assertEquals("{\"magic_tag\":\"ss_app_log\"}", seen.getString("body"));
        assertEquals("application/json; charset=utf-8", seen.getJSONObject("headers").getString("content-type"));
        assertEquals("42", seen.getJSONObject("headers").getString("x-ss-req-ticket"));

        String got = NetworkClient.getDefault().get("https://ib.snssdk.com/api/get?q=notes+app",
                Collections.singletonMap("X-Test", "a"), null);
        assertEquals("/api/get?q=notes+app", new JSONObject(got).getString("uri"));
        assertEquals("a", received.get(1).getJSONObject("headers").getString("x-test"));
        // the cookie the first answer set goes back with the next request
        assertEquals("sessionid=1", received.get(1).getJSONObject("headers").getString("cookie"));
    }

    @Test
    public void httpErrorBecomesTheClientsResponseCodeException() throws Exception {
        try {
            // status=503 must throw ResponseCodeException with 503, and fail() runs if it returns
            // normally; null headers and a null last argument are accepted.
            NetworkClient.getDefault().post("http://ib.snssdk.com/api/post?status=503", new byte[]{1}, null, null);
            fail();
        } catch (ResponseCodeException e) {
            assertEquals(503, e.getResponseCode());
        }
    }

    @Test
    public void formAndRawBodiesAreEncodedAsDeclared() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", "n 1");
        api().doPost(-1, "/api/form", null, form, null, null).execute();
        JSONObject post = received.get(0);
        // A form space is encoded as %20: "n 1" arrives as "name=n%201".
        assertEquals("name=n%201", post.getString("body"));
        assertTrue(post.getJSONObject("headers").getString("content-type").startsWith("application/x-www-form-urlencoded"));

        Map<String, String> query = new LinkedHashMap<>();
        query.put("q", "a b");
        // The relative path "api/raw" joins the base URL, and a query-map space becomes "+": "a b"
        // arrives as "q=a+b", unlike the form's %20.
        Response<String> raw = api().postBody(-1, "api/raw", query,
                new RequestBody2("application/json", "{\"k\":1}".getBytes(StandardCharsets.UTF_8)),
                Collections.singletonList(new Header3("X-Test", "b"))).execute();
        assertEquals(200, raw.code());
        JSONObject seen = new JSONObject(raw.body());
        assertEquals("/api/raw?q=a+b", seen.getString("uri"));
        assertEquals("{\"k\":1}", seen.getString("body"));
        assertEquals("b", seen.getJSONObject("headers").getString("x-test"));
    }

    @Test
    public void errorStatusBecomesHttpStatusException() throws Exception {
        try {
            // Here the status query is part of the path string, and the 503 must come out as
            // HttpStatusException.
            api().doGet(false, -1, "api/get?status=503", null, null, null).execute();
            fail();
        } catch (HttpStatusException e) {
            assertEquals(503, e.getStatusCode());
        }
    }

    @Test
    public void globalInterceptorChangesEveryRequest() throws Exception {
        // The interceptor copies the request's headers, adds one and sends the rebuilt request on,
        // so every request made after it carries x-tt-bypass-bdturing.
        RetrofitManager.addInterceptor(chain -> {
            List<Header3> headers = new ArrayList<>(chain.request().getHeaders());
            headers.add(new Header3("x-tt-bypass-bdturing", "1"));
            return chain.proceed(chain.request().newBuilder().setHeaders(headers).build());
        });
        api().doGet(false, -1, "api/x", null, null, null).execute();
        assertEquals("1", received.get(0).getJSONObject("headers").getString("x-tt-bypass-bdturing"));
        // No x-test header from an earlier request comes along: headers stay with the request that
        // set them.
        assertNull(received.get(0).getJSONObject("headers").opt("x-test"));
    }

    @Test
    public void hostsAreResolvedByHttpDnsThenFromItsCache() throws Exception {
        HttpDnsServer.asked.clear();
        // No other test uses this host, so its first resolution must go to HttpDnsServer, which is
        // asked exactly once.
        RetrofitManager.createService("http://isub.snssdk.com/", INetworkApi.class)
                .doGet(false, -1, "api/dns", null, null, null).execute();
        assertEquals(Collections.singletonList("isub.snssdk.com"), HttpDnsServer.asked);
        DnsResult again = DnsManager.getInstance().lookup("isub.snssdk.com");
        assertEquals(DnsResult.Source.HTTPDNS_CACHE, again.source);
        assertEquals(Collections.singletonList("127.0.0.1"), again.ipv4List);
    }
}
