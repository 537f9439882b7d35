/*
 * Receives JSON messages posted by a web page and routes them by function name: parameter requests
 * go to the bridge callback, schema openings and all other notices to the JS callback, and close
 * requests shut the dialog, passing whether the page reported a submission.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.bytedance.feelgood.BridgeCallback;
import com.bytedance.feelgood.JsCallback;
import com.bytedance.feelgood.wrapper.DialogWrapper;

/**
 * The object the survey page calls (as window.{@link #INTERFACE_NAME}): it asks for the app, user
 * and task data, opens a schema through the app, sends notices, or closes the dialog with its answer.
 */
public class JsBridge {
    public static final String INTERFACE_NAME = "DpSdk2Native";

    private final DialogWrapper dialog;
    private final JsCallback jsCallback;
    private final BridgeCallback bridgeCallback;

    public JsBridge(DialogWrapper dialog, JsCallback jsCallback, BridgeCallback bridgeCallback) {
        this.dialog = dialog;
        this.jsCallback = jsCallback;
        this.bridgeCallback = bridgeCallback;
    }

    /** A message {"func":…, "__callback_id":…, "__params":{…}} from the page. */
    @JavascriptInterface
    public void postMessage(String json) {
        // A null parse result is dropped with no reply to the page.
        BridgeMessage msg = BridgeMessage.parse(json);
        if (msg == null) {
            return;
        }
        // funcName must be non-null here, since a switch on a null String throws
        // NullPointerException.
        switch (msg.funcName) {
            case "getParams":
                bridgeCallback.onBridgeMessage(msg);
                break;
            case "openSchema":
                // Without params the schema passed on is null; with params but no schema key,
                // optString gives an empty string.
                jsCallback.handleRequest(msg.callbackId, msg.params == null ? null : msg.params.optString("schema"));
                break;
            case "closeDialog":
                // Closing counts as not submitted unless params carry submitted set to true.
                dialog.close(msg.params != null && msg.params.optBoolean("submitted"));
                break;
            default:
                // Unknown functions forward the raw JSON text rather than the parsed message, so
                // the receiver parses it again.
                jsCallback.handleNotify(json);
        }
    }
}
