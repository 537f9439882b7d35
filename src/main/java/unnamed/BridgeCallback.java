/*
 * Connects a WebView page and a JsCallback host in both directions. The constructor registers this
 * object as androidJsBridge. callMethod hands each raw message to the main looper, where dispatch
 * parses its params and routes it by func to one host method. send pushes text into the page by
 * evaluating script, and release cuts both links.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bytedance.bdturing.JsonResultListener;
import com.bytedance.bdturing.VerifyWorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The captcha page's bridge. The page calls {@code window.androidJsBridge.callMethod(json)} with a
 * JsBridgeMessage ({"JSSDK", "func", "params", "__msg_type", "__callback_id"}); each call goes to
 * the host's JsCallback on the main thread. Messages to the page go through
 * {@code window.bytedcertJsBridge._handleMessageFromApp(json)}.
 */
public class BridgeCallback {
    public static final String INTERFACE_NAME = "androidJsBridge";

    /**
     * Host calls and WebView calls all go through this main-looper handler, because WebView
     * methods must run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JsCallback callback;
    private WebView webView;

    public BridgeCallback(JsCallback callback, WebView webView) {
        this.callback = callback;
        this.webView = webView;
        webView.addJavascriptInterface(this, INTERFACE_NAME);
    }

    @JavascriptInterface
    public void callMethod(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(new JsBridgeMessage(BridgeCallback.this, message));
            }
        });
    }

    private void dispatch(final JsBridgeMessage message) {
        // Read once into a local, so a release on another thread can't null the host midway; after
        // release the call is dropped.
        JsCallback host = callback;
        if (host == null || message.func == null) {
            return;
        }
        JSONObject params;
        try {
            // Missing params parse as {} and malformed ones become an empty object, so the reads
            // below give defaults: code -1, empty strings, width and height 0.
            params = new JSONObject(message.params == null ? "{}" : message.params);
        } catch (JSONException e) {
            params = new JSONObject();
        }
        switch (message.func) {
            case "bytedcert.verifyResult":
                host.onVerifyResult(params.optInt("code", -1), params.optString("msg"), params.optString("extra"),
                        params.optString("token"), params.optString("mobile"));
                break;
            case "bytedcert.getVerifyParams":
                host.onRequestVerifyParams(message);
                break;
            case "bytedcert.getVerifyData":
                host.onRequestVerifyData();
                break;
            case "bytedcert.dialogSize":
                host.onResize(params.optInt("width"), params.optInt("height"));
                break;
            case "bytedcert.webContentSize":
                host.onWebContentResize(params.optInt("width"), params.optInt("height"));
                break;
            case "bytedcert.closeWebView":
                host.onClose();
                break;
            case "bytedcert.openPage":
                host.onOpenPage(params.optString("url"), replyTo(message));
                break;
            case "bytedcert.loadUrl":
                host.onLoadUrl(params.optString("url"), replyTo(message));
                break;
            case "bytedcert.uploadEvent":
                // Upload events bypass the host and go to the shared worker thread as the whole
                // message.
                VerifyWorkerThread.getInstance().sendMessage(2, message);
                break;
            default:
                // Any other func reaches the host as the unparsed message, so new page calls need
                // no case here.
                host.onBridgeMessage(message);
                break;
        }
    }

    /** Answers the page's call with the opened page's result. */
    private static JsonResultListener replyTo(final JsBridgeMessage message) {
        return new JsonResultListener() {
            @Override
            public void onSuccess(int status, JSONObject response) {
                message.sendCallback(status, response);
            }

            @Override
            public void onFailure(int status, JSONObject response) {
                message.sendCallback(status, response);
            }
        };
    }

    public void send(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // The message is spliced into script text, so it must already be a JS value
                    // such as JSON; the && guard skips the call when the page lacks the bridge
                    // object.
                    webView.evaluateJavascript("javascript:window.bytedcertJsBridge && "
                            + "window.bytedcertJsBridge._handleMessageFromApp(" + message + ")", null);
                }
            }
        });
    }

    /** Stops taking the page's calls; may run off the main thread (the dialog's delayed cleanup). */
    public void release() {
        // Fields are cleared at once on the caller's thread, so queued dispatches and sends find
        // null and do nothing; only the interface removal waits for the main thread.
        final WebView view = webView;
        webView = null;
        callback = null;
        if (view != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.removeJavascriptInterface(INTERFACE_NAME);
                }
            });
        }
    }
}
