/*
 * Tests JS bridge dispatch. call builds a new WebView, lets JsBridgeManager install its interface,
 * loads the page URL and sends a JSSDK 2 call to the interface's _invokeMethod by reflection. It
 * then idles the main looper, parses the JSON argument of the _handleMessageFromApp call the
 * bridge evaluated and returns its __params. The tests check that view.close succeeds from an
 * https page and sends the close broadcast, and that an http page, an unknown method and a missing
 * parameter each get their refusal code.
 */
package com.bytedance.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BridgeResult;
import unnamed.LocalBroadcastHelper;

/** A page's bridge call reaches the app's bridge module and its answer goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        // The receiver listens only for the close action, so broadcasts holds exactly the close
        // requests a page made.
        LocalBroadcastHelper.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE"));
    }

    private JSONObject call(String url, String func, JSONObject params) throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        com.bytedance.sdk.bridge.js.JsBridgeManager.INSTANCE.delegateJavaScriptInterface(webView, null);
        // The two privilege tests differ only in this URL's scheme, so the loaded URL decides
        // whether the page may call the method.
        webView.loadUrl(url);
        Object bridge = shadowOf(webView).getJavascriptInterface("JS2NativeBridge");
        // Here params is a nested JSON object, and __callback_id is fixed to cb1 so the reply can
        // be matched to it.
        String message = new JSONObject().put("JSSDK", 2).put("func", func).put("__msg_type", "call")
                .put("__callback_id", "cb1").put("params", params).toString();
        bridge.getClass().getMethod("_invokeMethod", String.class).invoke(bridge, message);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("_handleMessageFromApp("));
        // Takes the text between the first '(' and the last ')'; for _handleMessageFromApp({...})
        // that is the JSON object passed as the argument.
        JSONObject answer = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("cb1", answer.getString("__callback_id"));
        return answer.getJSONObject("__params");
    }

    @Test
    public void pageCallReachesAppModuleAndAnswerGoesBack() throws Exception {
        JSONObject result = call("https://www.notes.example/account", "view.close", new JSONObject());
        assertEquals(BridgeResult.BridgeResultCode.SUCCESS.getValue(), result.getInt("code"));
        assertEquals(List.of("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE"), broadcasts);
    }

    @Test
    public void unauthorisedPageIsRefused() throws Exception {
        // The same host over http gets NO_PRIVILEGE, and no close broadcast is sent.
        assertEquals(BridgeResult.BridgeResultCode.NO_PRIVILEGE.getValue(),
                call("http://www.notes.example/account", "view.close", new JSONObject()).getInt("code"));
        assertEquals(List.of(), broadcasts);
    }

    @Test
    public void unknownMethodAndMissingParamAreRefused() throws Exception {
        // An unknown method name gets NOT_FOUND, while view.open with empty params gets
        // PARAMS_ERROR.
        assertEquals(BridgeResult.BridgeResultCode.NOT_FOUND.getValue(),
                call("https://www.notes.example/", "view.none", new JSONObject()).getInt("code"));
        assertEquals(BridgeResult.BridgeResultCode.PARAMS_ERROR.getValue(),
                call("https://www.notes.example/", "view.open", new JSONObject()).getInt("code"));
    }
}
