/*
 * Takes the twice-verify page's result, closes the hosting activity first, then tells the listener
 * held by TwiceVerifyManager: code 0 calls onSuccess, any other code calls onFailure with that
 * code and message. Without a listener the activity still closes and nothing more happens.
 */
package unnamed;

import android.app.Activity;

import com.bytedance.bdturing.twiceverify.TwiceVerifyManager;

/**
 * The twice-verify page's host: its result goes to the caller's listener and closes the activity.
 */
public class ActivityHost extends JsCallbackAdapter {
    private final Activity activity;

    public ActivityHost(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onVerifyResult(int code, String message, String extra, String token, String mobile) {
        TwiceVerifyManager.VerifyResultListener listener = TwiceVerifyManager.getInstance().getResultListener();
        activity.finish();
        if (listener == null) {
            return;
        }
        if (code == 0) {
            listener.onSuccess();
        } else {
            listener.onFailure(code, message);
        }
    }

    @Override
    public void onClose() {
        activity.finish();
    }
}
