/*
 * Supplies what the bridge SDK asks its BridgeService for: a lazy config with the app id and
 * device id from AppLogHelper, global options, and a one-time setup. That setup registers the
 * app's bridge module and ties web pages to an authorization rule. The rule lets a page call the
 * bridge only when its URL is https on one fixed host. Reported SDK errors are written to the log.
 */
package com.draberen.task;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.bridge.BridgeLazyConfig;
import com.bytedance.sdk.bridge.BridgeMethod;
import com.bytedance.sdk.bridge.BridgeOptions;
import com.bytedance.sdk.bridge.JsBridgeManager;
import com.bytedance.sdk.bridge.api.BridgeService;
import com.bytedance.sdk.bridge.auth.AuthChain;
import com.bytedance.sdk.bridge.auth.AuthRule;
import com.bytedance.sdk.bridge.auth.BaseAuthChecker;
import com.bytedance.sdk.bridge.js.auth.AuthWebViewClient;
import com.bytedance.sdk.bridge.js.auth.JsAuthManager2;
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
     * Makes a second initBridgeSDK call return at once, so the module, hook and rule are not added
     * twice.
     */
    private volatile boolean isInit = false;

    @Override
    public BridgeLazyConfig initBridgeLazyConfig() {
        // Integer.parseInt throws NumberFormatException when the app id is not a decimal number,
        // so AppLogHelper must hold a numeric id by the time this runs.
        return new BridgeLazyConfig.Builder()
                .setAid(Integer.parseInt(AppLogHelper.getAppId()))
                .setVersion("3.8.5")
                .setDid(AppLogHelper.getDid())
                .build();
    }

    @Override
    public void initBridgeSDK() {
        if(isInit) {
            return;
        }
        isInit = true;
        JsBridgeManager.INSTANCE.registerModule(new BridgeModuleImp());
        // Hooks are enabled before the auth WebView client joins the hook list. The checker
        // returned by addRule is then set as the message callback, so bridge calls go through
        // UrlAuthChecker.
        WebViewHookRegistry.INSTANCE.setHookEnabled(true);
        WebViewHookRegistry.INSTANCE.getWebViewHooks().add(AuthWebViewClient.INSTANCE);
        // 只有通过 UrlAuthChecker 校验的页面才能调用 bridge
        BaseAuthChecker<String> authConfig = JsAuthManager2.getInstance().addRule(new UrlAuthChecker());
        com.bytedance.sdk.bridge.js.JsBridgeManager.INSTANCE.setMessageCallback(authConfig);
    }

    @Override
    public void reportErrorInfo(String tag, String message) {
        // The tag and message are joined into one log line.
        LogHelper.log("reportErrorInfo  tag:" + tag + ",message " + message);
    }

    @Override
    public BridgeOptions initBridgeConfig() {
        // Debug mode off, logging on, no caching and no retries, built on the application context.
        return new BridgeOptions.Builder()
                .setDebug(false)
                .setLogEnabled(true)
                .setCacheEnabled(false)
                .setRetryEnabled(Boolean.FALSE)
                .setHandler(new com.bytedance.sdk.bridge.api.BridgeHandler() {
                    @Override
                    public void handle(ResponseInfo responseInfo) {

                    }

                    @Override
                    public void handleCall(ResultCallback3 resultCallback, String method, String jsonArgs) {

                    }
                })
                .setContext(NotesApplication.getAppContext())
                .build();

    }

    static class UrlAuthChecker implements AuthRule {

        @Override
        public boolean evaluate(Object accessValue, BridgeMethod method, AuthChain chain) {
            LogHelper.log("auth " + accessValue);
            boolean result = false;
            if(accessValue instanceof String &&
                    !TextUtils.isEmpty((CharSequence) accessValue) &&
                    isAllowedUrl((String) accessValue)) {
                result = true;
            }
            return result;
        }

        private static boolean isAllowedUrl(String url) {
            Uri uri = Uri.parse(url);
            // Scheme and host are compared ignoring case, and the path, query and port are not
            // checked. So an https address on the allowed host passes with any path, while the
            // same address over http, or on a subdomain of that host, fails.
            return "https".equalsIgnoreCase(uri.getScheme())
                    && "www.notes.example".equalsIgnoreCase(uri.getHost());
        }
    }
}
