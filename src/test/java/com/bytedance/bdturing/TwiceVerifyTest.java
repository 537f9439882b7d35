/*
 * Drives the twice-verify flow with a recording VerifyHandler and listener, checking the order of
 * handler and result calls. Web pages and the smart button are answered by calling their
 * androidJsBridge object directly with a bytedcert.verifyResult message, then idling the main
 * looper so posted results are delivered. Each test gets a fresh calls list, since JUnit makes a
 * new instance per test.
 */
package com.bytedance.bdturing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.bdturing.identityverify.IdentityVerifyDialog;
import com.bytedance.bdturing.twiceverify.TwiceVerifyManager;
import com.bytedance.bdturing.twiceverify.TwiceVerifyWebActivity;
import com.bytedance.bdturing.twiceverify.VerifyHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PostVerifyParams;
import unnamed.SmallVerifyParams;

/** The twice-verify page, the identity dialog and the smart button show; their result reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class TwiceVerifyTest {
    /**
     * One ordered record shared by the fake handler and the result listener, so assertions check
     * how their calls interleave.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Failures are recorded with code and message, e.g. "failure 2 user close" for a back press.
     */
    private final TwiceVerifyManager.VerifyResultListener listener = new TwiceVerifyManager.VerifyResultListener() {
        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            calls.add("failure " + errorCode + " " + msg);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyHandler handler = new VerifyHandler() {
            public String getVerifyType() {
                return "sms";
            }

            public String getVerifyTicket() {
                return "ticket";
            }

            // Headers are recorded with HashMap's toString, giving entries such as "get
            // {code=1234}"; the callback is never answered.
            public void verifyByGet(HashMap<String, String> headers, VerifyCallback callback) {
                calls.add("get " + headers);
            }

            public void verifyByPost(HashMap<String, String> headers, VerifyCallback callback) {
                calls.add("post " + headers);
            }

            // Recorded as "shown"; the tests expect it before any result.
            public void showInActivity(Activity activity, String ticket) {
                calls.add("shown");
            }

            public void dismiss() {
            }
        };
        // The manager is re-initialised before each test with this handler as the twice-verify
        // dependency.
        VerifyManager.getInstance().init(new BdTuringConfig.Builder().setTwiceVerifyDepend(handler).build(activity));
    }

    @Test
    public void twiceVerifyPagePassedReachesCaller() throws Exception {
        String url = "https://verify.captcha.example/view?type=twice";
        TwiceVerifyManager.getInstance().startVerify(new SmallVerifyParams(activity, url), new HashMap<>(), listener);
        // startVerify launches the page by intent; the test builds the activity from that intent
        // itself, since Robolectric only records it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TwiceVerifyWebActivity page = Robolectric.buildActivity(TwiceVerifyWebActivity.class, intent).setup().get();
        VerifyWebView webView = page.findViewById(R.id.bdturing_webview);
        // The page must load exactly the url passed in the params.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        Object bridge = shadowOf(webView).getJavascriptInterface("androidJsBridge");
        // A JS-SDK call message: params is a JSON string, code 0 is the pass result, and
        // __callback_id names the reply.
        String message = new JSONObject().put("JSSDK", 1).put("func", "bytedcert.verifyResult")
                .put("params", "{\"code\":0}").put("__msg_type", "call").put("__callback_id", "r").toString();
        // Invoked by reflection because the bridge is held only as Object here.
        bridge.getClass().getMethod("callMethod", String.class).invoke(bridge, message);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("shown", "success"), calls);
        // A passed verification also finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void postVerifyGoesToAppHandlerAndBackPressFails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", "1234");
        // PostVerifyParams hands the params to verifyByPost, recorded as "post {code=1234}".
        TwiceVerifyManager.getInstance().startVerify(new PostVerifyParams(activity), params, listener);
        TwiceVerifyManager.getInstance().startVerify(new SmallVerifyParams(activity, "https://verify.captcha.example/view"),
                params, listener);
        // A back press on the page reports failure code 2 with the message "user close".
        Robolectric.buildActivity(TwiceVerifyWebActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().onBackPressed();
        assertEquals(List.of("post {code=1234}", "shown", "failure 2 user close"), calls);
    }

    @Test
    public void identityDialogReportsConfirmAndCancel() {
        List<String> actions = new ArrayList<>();
        IdentityVerifyDialog.VerifyActionListener actionListener = new IdentityVerifyDialog.VerifyActionListener() {
            public void onConfirm() {
                actions.add("confirm");
            }

            public void onCancel() {
                actions.add("cancel");
            }
        };
        new IdentityVerifyDialog(activity, actionListener).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_confirm).performClick();
        // Confirm dismisses the dialog before a second dialog tests cancel.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        new IdentityVerifyDialog(activity, actionListener).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_cancel).performClick();
        assertEquals(List.of("confirm", "cancel"), actions);
    }

    @Test
    public void smartButtonPassReachesCaller() throws Exception {
        List<String> results = new ArrayList<>();
        // The smart button is itself the web view that carries the bridge.
        SmarterVerifyButton button = new SmarterVerifyButton(activity);
        button.setCallback(new JsonResultListener() {
            public void onSuccess(int status, JSONObject response) {
                results.add("success " + status);
            }

            public void onFailure(int status, JSONObject response) {
                results.add("failure " + status);
            }
        });
        Object bridge = shadowOf(button).getJavascriptInterface("androidJsBridge");
        // Code 5 is sent before 0; each result is delivered with its code as the status, in
        // sending order.
        for (int code : new int[] {5, 0}) {
            String message = new JSONObject().put("JSSDK", 1).put("func", "bytedcert.verifyResult")
                    .put("params", "{\"code\":" + code + "}").put("__msg_type", "call").put("__callback_id", "r").toString();
            bridge.getClass().getMethod("callMethod", String.class).invoke(bridge, message);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure 5", "success 0"), results);
    }
}
