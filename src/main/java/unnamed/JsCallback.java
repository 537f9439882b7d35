/*
 * Lists the requests a captcha page makes of its host: reporting a verification result, asking for
 * parameters or data, resizing, closing, and opening or loading URLs whose outcome goes back
 * through a result listener.
 */
package unnamed;

import com.bytedance.bdturing.JsonResultListener;

/**
 * What the captcha page asks of its host through the bridge (see BridgeCallback for the names).
 */
public interface JsCallback {
    void onVerifyResult(int code, String message, String extra, String token, String mobile);

    void onRequestVerifyParams(JsBridgeMessage message);

    void onRequestVerifyData();

    void onResize(int width, int height);

    void onWebContentResize(int width, int height);

    void onClose();

    void onOpenPage(String url, JsonResultListener listener);

    void onLoadUrl(String url, JsonResultListener listener);

    /** Any other call from the page. */
    void onBridgeMessage(JsBridgeMessage message);
}
