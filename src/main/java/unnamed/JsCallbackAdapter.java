/*
 * Gives every JsCallback method an empty body; the class is abstract, so a host subclasses it and
 * overrides only what it handles.
 */
package unnamed;

import com.bytedance.bdturing.JsonResultListener;

/** A JsCallback that ignores every call; hosts override what they handle. */
public abstract class JsCallbackAdapter implements JsCallback {
    public void onVerifyResult(int code, String message, String extra, String token, String mobile) {
    }

    public void onRequestVerifyParams(JsBridgeMessage message) {
    }

    public void onRequestVerifyData() {
    }

    public void onResize(int width, int height) {
    }

    public void onWebContentResize(int width, int height) {
    }

    public void onClose() {
    }

    /**
     * The listener is dropped here, so a page waiting on it gets no answer unless a subclass calls
     * it.
     */
    public void onOpenPage(String url, JsonResultListener listener) {
    }

    public void onLoadUrl(String url, JsonResultListener listener) {
    }

    public void onBridgeMessage(JsBridgeMessage message) {
    }
}
