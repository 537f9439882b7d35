/*
 * Tests that the captcha dialog opens, loads its page and passes the page's verdict back, opened
 * in three ways: straight through VerifyManager, through TuringVerifier.authorize, or by a network
 * response whose bdturing-verify header names the page. pageCalls then plays the page's side by
 * calling the WebView's androidJsBridge interface by reflection and idling the main looper so
 * posted work runs. Every callback appends a string to the shared results list, so assertions
 * check both which callbacks arrived and their order. setUp starts CaptchaServer and initialises
 * the VerifyManager singleton with a new activity before each test.
 */
package com.bytedance.bdturing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.bytedance.bdturing.ttnet.TtNetRequests;
import com.draberen.applogdeviceid.TTNetHelper;
import com.draberen.stubs.CaptchaServer;
import com.draberen.stubs.StubServers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActivityProvider;
import unnamed.PlatformAuth;
import unnamed.TuringVerifier;

/** The captcha dialog shows the captcha page and the page's result reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class VerifyDialogTest {
    /**
     * Each listener callback adds "success <status> <response>" or "failure <status> <response>";
     * a null response prints as "null", and a JSONObject prints as compact JSON.
     */
    private final List<String> results = new ArrayList<>();
    private final JsonResultListener listener = new JsonResultListener() {
        @Override
        public void onSuccess(int status, JSONObject response) {
            results.add("success " + status + " " + response);
        }

        @Override
        public void onFailure(int status, JSONObject response) {
            results.add("failure " + status + " " + response);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        CaptchaServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // VerifyManager is a singleton, so every test initialises it again with its own activity;
        // the passport-response test replaces this with a config built on the application alone.
        VerifyManager.getInstance().init(new BdTuringConfig.Builder().setAppId("1883").setDeviceId("did-1")
                .build(activity));
    }

    /** The stand-in's handlers are JVM-wide: drop this test's send_code one, which would shadow PassportServer's. */
    @After
    public void tearDown() {
        ((java.util.Map<?, ?>) System.getProperties().get("stubs.handlers"))
                .remove("prod-one.example/passport/mobile/send_code/v1/");
    }

    /**
     * Opens a type 2 dialog and returns its WebView. It takes getLatestDialog to be the dialog
     * just opened and asserts that it shows, so a refused request fails here rather than later.
     */
    private VerifyWebView show() {
        VerifyManager.getInstance().showVerifyDialog(activity, 2, listener);
        VerifyDialog dialog = (VerifyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (VerifyWebView) dialog.findViewById(R.id.verify_webview);
    }

    /**
     * Builds a message the bridge accepts: params goes in as a JSON string, not a nested object,
     * and __callback_id is the function name, so a reply can be matched to its call. callMethod is
     * reached by reflection on whatever object is registered under androidJsBridge.
     */
    private void pageCalls(VerifyWebView webView, String func, JSONObject params) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("androidJsBridge");
        String message = new JSONObject().put("JSSDK", 1).put("func", func).put("params", params.toString())
                .put("__msg_type", "call").put("__callback_id", func).toString();
        bridge.getClass().getMethod("callMethod", String.class).invoke(bridge, message);
        // The bridge posts its handling to the main thread, and idling runs it before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passportVerificationPassedReachesCaller() throws Exception {
        // the PlatformAuth the account SDK gets from BridgeHostImpl
        TuringVerifier verifier = new TuringVerifier();
        // ActivityProvider gets the application before the new activity is built. isAppInstalled
        // is checked against that activity before authorize opens the dialog.
        ActivityProvider.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(verifier.isAppInstalled(activity));
        verifier.authorize(2, null, new PlatformAuth.Callback() {
            @Override
            public void onSuccess() {
                results.add("passed");
            }

            @Override
            public void onFailure() {
                results.add("failed");
            }
        });
        VerifyWebView webView = (VerifyWebView) ShadowDialog.getLatestDialog().findViewById(R.id.verify_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        // The loaded URL must point at CaptchaServer.HOST and carry type=2, the number passed to
        // authorize.
        assertEquals(CaptchaServer.HOST, uri.getHost());
        assertEquals("2", uri.getQueryParameter("type"));
        // Fetching the page with a plain HTTP request shows that the server really serves it. The
        // newest entry in CaptchaServer.tickets afterwards is sent back as the page's token.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        String ticket = CaptchaServer.tickets.get(CaptchaServer.tickets.size() - 1);

        pageCalls(webView, "bytedcert.verifyResult", new JSONObject().put("code", 0).put("token", ticket));

        // A code 0 result with the ticket must call onSuccess once and close the dialog.
        assertEquals(List.of("passed"), results);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passportResponseAskingForVerificationWaitsForTheCaptcha() throws Exception {
        String pageUrl = "https://" + CaptchaServer.HOST + "/view?type=3";
        // Every request to the send_code path gets a 200 with an error body plus a header naming
        // the type 3 captcha page; tearDown removes the handler again.
        StubServers.handle("prod-one.example", "/passport/mobile/send_code/v1/", ex -> {
            ex.getResponseHeaders().add("bdturing-verify", pageUrl);
            StubServers.reply(ex, 200, "{\"message\":\"error\"}");
        });
        TTNetHelper.init(RuntimeEnvironment.getApplication()); // the app's network set-up (AppInitializer)
        VerifyManager.getInstance().init(new BdTuringConfig.Builder().build(RuntimeEnvironment.getApplication()));
        Robolectric.buildActivity(Activity.class).setup();
        // The request runs on its own thread because it blocks until the captcha is answered,
        // while this thread keeps the main looper running.
        FutureTask<byte[]> request = new FutureTask<>(() -> TtNetRequests.executeGet(
                "https://prod-one.example/passport/mobile/send_code/v1/", null, null, new HashMap<>()));
        new Thread(request).start();
        // Polls at most 200 times at 50 ms, about 10 s, idling the main looper each round so the
        // dialog posted from the network thread can appear.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof VerifyDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        VerifyWebView webView = (VerifyWebView) ShadowDialog.getLatestDialog().findViewById(R.id.verify_webview);
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());
        // Code 0 with no token releases the waiting request, which then returns the server's
        // original body unchanged, within a 10 s bound.
        pageCalls(webView, "bytedcert.verifyResult", new JSONObject().put("code", 0));
        assertEquals("{\"message\":\"error\"}", new String(request.get(10, TimeUnit.SECONDS)));
    }

    @Test
    public void captchaResultAndClosedDialogReachListener() throws Exception {
        VerifyWebView webView = show();
        // Trace: code 0 with token t1 gives "success 0" with the token and an empty mobile field;
        // a new dialog answered with code 7 gives "failure 7 null".
        pageCalls(webView, "bytedcert.verifyResult", new JSONObject().put("code", 0).put("token", "t1"));
        pageCalls(show(), "bytedcert.verifyResult", new JSONObject().put("code", 7));
        // Dismissing the dialog that already gave its code 7 adds no entry; only the unanswered
        // dialog dismissed at 150 adds "failure 3 null", hence three results in all.
        ShadowDialog.getLatestDialog().dismiss();
        show();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(List.of("success 0 {\"token\":\"t1\",\"mobile\":\"\"}", "failure 7 null", "failure 3 null"),
                results);
    }

    @Test
    public void secondVerificationWhileOneShowsAndNoActivityAreRefused() {
        show();
        // While the first dialog shows, a second request fails at once with status 2 and does not
        // replace it; the dismiss that follows closes the first dialog and gives status 3, and a
        // null activity gives status 1.
        VerifyManager.getInstance().showVerifyDialog(activity, 2, listener);
        ShadowDialog.getLatestDialog().dismiss();
        VerifyManager.getInstance().showVerifyDialog(null, 2, listener);
        assertEquals(List.of("failure 2 null", "failure 3 null", "failure 1 null"), results);
    }

    @Test
    public void pageGetsItsAnswerThroughTheBridge() throws Exception {
        VerifyWebView webView = show();
        // The reply arrives as evaluated JavaScript calling _handleMessageFromApp with the
        // callback id pageCalls set. Dismissing afterwards leaves no dialog showing, since a
        // showing dialog makes the shared manager refuse new requests with status 2.
        pageCalls(webView, "bytedcert.getVerifyParams", new JSONObject());
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("_handleMessageFromApp(") && js.contains("\"__callback_id\":\"bytedcert.getVerifyParams\""));
        ShadowDialog.getLatestDialog().dismiss();
    }
}
