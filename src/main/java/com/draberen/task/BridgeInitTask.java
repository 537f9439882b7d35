package com.draberen.task;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.bridge.O00000o;
import com.bytedance.sdk.bridge.O0000O0o;
import com.bytedance.sdk.bridge.O0000OOo;
import com.bytedance.sdk.bridge.api.BridgeService;
import com.bytedance.sdk.bridge.js.auth.O00000Oo;
import com.bytedance.sdk.bridge.js.auth.O00000o0;
import com.draberen.applogdeviceid.AppLogHelper;
import com.draberen.libcommon.LogHelper;
import com.mitara.notes.NotesApplication;

import unnamed.BridgeModuleImp;
import unnamed.ResponseInfo;
import unnamed.ResultCallback3;
import unnamed.WebViewHookRegistry;

public class BridgeInitTask implements BridgeService {
    private String TAG = "BridgeServiceImpl";

    /**
     * volatile makes the flag visible across threads, but the check and set at the start of
     * initBridgeSDK are not atomic, so two concurrent first calls can both pass.
     */
    private volatile boolean isInit = false;

    @Override
    public O00000o initBridgeLazyConfig() {
        // Integer.parseInt throws NumberFormatException if the app id is not a decimal integer.
        return new O00000o.O000000o()
                .O000000o(Integer.parseInt(AppLogHelper.getAppId()))
                .O000000o("3.8.5")
                .O00000Oo(AppLogHelper.getDid())
                .O000000o();
    }

    @Override
    public void initBridgeSDK() {
        // Repeated calls are no-ops; the flag is set before the work, so a failure part-way is
        // never retried.
        if(isInit) {
            return;
        }
        isInit = true;
        O0000O0o.O000000o.O000000o(new BridgeModuleImp());
        WebViewHookRegistry.instance.setHookEnabled(true);
        WebViewHookRegistry.instance.getWebViewHooks().add(O00000Oo.O000000o_4);
        // 只有通过 UrlAuthChecker 校验的页面才能调用 bridge
        com.bytedance.sdk.bridge.auth.O000000o<String> authConfig = O00000o0.O000000o().O000000o(new UrlAuthChecker());
        com.bytedance.sdk.bridge.js.O000000o.O000000o.O000000o(authConfig);
    }

    @Override
    public void reportErrorInfo(String tag, String message) {
        LogHelper.log("reportErrorInfo  tag:" + tag + ",message " + message);
    }

    @Override
    public com.bytedance.sdk.bridge.O00000Oo initBridgeConfig() {
        return new com.bytedance.sdk.bridge.O00000Oo.O000000o()
                .O000000o(false)
                .O00000Oo(true)
                .O00000o0(false)
                .O00000o(Boolean.FALSE)
                .O000000o(new com.bytedance.sdk.bridge.api.O000000o() {
                    @Override
                    public void O000000o(ResponseInfo responseInfo) {

                    }

                    @Override
                    public void O000000o(ResultCallback3 resultCallback, String method, String jsonArgs) {

                    }
                })
                .O000000o(NotesApplication.getAppContext())
                .O000000o();

    }

    static class UrlAuthChecker implements com.bytedance.sdk.bridge.auth.O00000Oo {

        @Override
        public boolean O000000o(Object accessValue, O0000OOo method, com.bytedance.sdk.bridge.auth.O00000o0 chain) {
            LogHelper.log("auth " + accessValue);
            boolean result = false;
            // Only a non-empty String access value can pass; other types and null are rejected.
            if(accessValue instanceof String &&
                    !TextUtils.isEmpty((CharSequence) accessValue) &&
                    isAllowedUrl((String) accessValue)) {
                result = true;
            }
            return result;
        }

        private static boolean isAllowedUrl(String url) {
            Uri uri = Uri.parse(url);
            return "https".equalsIgnoreCase(uri.getScheme())
                    && "www.notes.example".equalsIgnoreCase(uri.getHost());
        }
    }
}
