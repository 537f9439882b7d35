/*
 * A verification WebView that turns the user's tap on the loaded page into gesture data and sends
 * it to the page's script. Once the page reports a successful load, touches are tracked from down
 * to up. The gesture is then enriched with timing and view size and pushed over the bridge. The
 * page's verify result flips verified and is passed to the caller's listener. Touches are
 * swallowed, not passed to the WebView, while verification is disabled, before the page loads, or
 * after a successful result.
 */
package com.bytedance.bdturing;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BridgeCallback;
import unnamed.JsBridgeMessage;
import unnamed.JsCallback;
import unnamed.JsCallbackAdapter;
import unnamed.PageRequest;
import unnamed.ScreenUtils;

public class SmarterVerifyButton extends VerifyWebView {

    private GestureTracker gestureTracker = new GestureTracker();

    private JsonResultListener callback;

    private boolean verified;

    private long successTime;

    private BridgeCallback bridge;

    /**
     * Handles messages coming back from the page: a result code of 0 marks the button verified,
     * which stops further gesture tracking in onTouchEvent, and any other code goes to onFailure.
     * Nothing is delivered if setCallback was never called.
     */
    private JsCallback bridgeListener = new JsCallbackAdapter() {
        @Override
        public void onVerifyResult(int code, String msg, String authType, String codeS, String request_id) {
            if (callback != null) {
                if (code == 0) {
                    verified = true;
                    callback.onSuccess(code, null);
                } else {
                    callback.onFailure(code, null);
                }
            }
        }

        @Override
        public void onBridgeMessage(JsBridgeMessage message) {
            VerifyManager manager = VerifyManager.getInstance();
            message.sendCallback(1, manager.getConfig().getJson(5));
        }

        @Override
        public void onLoadUrl(String url, JsonResultListener listener) {
            VerifyManager manager = VerifyManager.getInstance();
            Activity activity = ScreenUtils.getActivity(getContext());
            PageRequest request = new PageRequest(url);
            request.setCancelable(false);
            // The nested page is opened non-cancelable, hosted by the Activity behind this view's
            // context.
            manager.startVerify(activity, request, listener);
        }
    };

    public SmarterVerifyButton(Context context) {
        super(context);
        attach();
    }

    public SmarterVerifyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        attach();
    }

    /** Joins the page's bridge and load result to this button. */
    private void attach() {
        // verifyCallback is declared further down, but field initializers run right after super(),
        // so it is already set when attach is called from a constructor.
        bridge = new BridgeCallback(bridgeListener, this);
        setVerifyCallback(verifyCallback);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!VerifyManager.getInstance().isEnabled()) {
            return true;
        }
        if (succeeded && !verified) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                gestureTracker.start();
            } else if (action == MotionEvent.ACTION_UP) {
                gestureTracker.stop(event, new GestureTracker.GestureListener() {
                    @Override
                    public void onGesture(JSONObject data) {
                        try {
                            // operate_duration is the time from page load success to the end of
                            // this gesture; for example, a load at 10000 ms and a release at 12500
                            // ms gives 2500.
                            data.put("operate_duration", gestureTracker.getEndTime() - successTime);
                            JSONArray array = data.getJSONArray("click_coordinate");
                            array.put(getWidth());
                            array.put(getHeight());
                            Log.i("SmarterVerifyButton", "data = " + data);
                            sendVerifyData(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return super.onTouchEvent(event);
        }
        return true;
    }

    private void sendVerifyData(JSONObject data) {
        String message = JsBridgeMessage.toJsonString(1, "bytedcert.verifyData", "call", data, "bytedcert.verifyData");
        bridge.send(message);
    }

    private VerifyCallback verifyCallback = new VerifyCallback() {
        @Override
        public void onSuccess() {
            successTime = System.currentTimeMillis();
            succeeded = true;
            VerifyReporter.report(0, "success"); // 使用0表示成功.
        }

        @Override
        public void onError(int code, String msg) {
            VerifyReporter.report(code, msg);
        }
    };

    public void setCallback(JsonResultListener callback) {
        this.callback = callback;
    }
}
