/*
 * Adds the SDK version header to every map it is given and, once init has run, the app and device
 * id headers; a null map is left alone. String.valueOf turns a missing device id into the text
 * "null".
 */
package com.bytedance.bdturing.ttnet;

import android.content.Context;

import com.bytedance.bdturing.BdTuringConfig;
import com.bytedance.bdturing.VerifyManager;

import java.util.Map;

/** Adds the captcha SDK's headers (SDK version, app and device id) to a request of the SDK. */
public final class TtNetHeaderInjector {
    private TtNetHeaderInjector() {
    }

    public static void injectHeaders(Context context, String url, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        headers.put("x-vc-bdturing-sdk-version", "3.1.0.cn");
        BdTuringConfig config = VerifyManager.getInstance().getConfig();
        if (config != null) {
            headers.put("x-vc-bdturing-aid", String.valueOf(config.getAppId()));
            headers.put("x-vc-bdturing-did", String.valueOf(config.getDeviceId()));
        }
    }
}
