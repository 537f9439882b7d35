/*
 * Starts the network library for the app. init registers the TTNetDependImpl singleton and then
 * calls tryInitTTNet with two hook objects. The API hook sends common-parameter requests to
 * AppLogHelper; its other callbacks are empty or return null or the URL unchanged. The monitor
 * hook ignores every success and error event it receives.
 */
package com.draberen.applogdeviceid;

import android.app.Application;
import android.content.Context;

import com.bytedance.ttnet.TTNetInit;

import java.util.Map;

import unnamed.HeaderRuleMatcher;

public class TTNetHelper {
    private static final HeaderRuleMatcher.ApiHook<Object> sApiProcessHook =
            new HeaderRuleMatcher.ApiHook<Object>() {
                @Override
                public void handleApiError(String url, Throwable e, long requestTime, Object apiTag) {
                }

                @Override
                public void handleApiOk(String url, long requestTime, Object apiTag) {
                }

                @Override
                public String addCommonParams(String url, boolean post) {
                    // Common parameters come from AppLogHelper, both when appended to a URL and
                    // when put into a parameter map; the post flag is passed through.
                    return AppLogHelper.addCommonParams(url, post);
                }

                @Override
                public void putCommonParams(Map<String, String> params, boolean post) {
                    AppLogHelper.putCommonParams(params, post);
                }

                @Override
                public Map<String, String> getCommonParamsByLevel(int i) {
                    return null;
                }

                @Override
                public String addRequestVertifyParams(String url, boolean encrypt, Object... args) {
                    // No verification parameters are added; the URL is returned exactly as given.
                    return url;
                }

                @Override
                public void onTryInit() {
                }
            };
    private static final HeaderRuleMatcher.MonitorHook<Object> sMonitorProcessHook =
            new HeaderRuleMatcher.MonitorHook<Object>() {
                @Override
                public void monitorApiError(long requestHeaderTime, long reqContextBodyTime, String url,
                                            String alias,
                                            Object apiTag, Throwable e) {
                }

                @Override
                public void monitorApiOk(long requestHeaderTime, long reqContextBodyTime, String url, String alias,
                                         Object apiTag) {
                }
            };

    public static void init(Context context) {
        // The dependency is registered first, so it is already in place when tryInitTTNet starts.
        TTNetInit.setTTNetDepend(TTNetDependImpl.getInstance(context));
        // A RuntimeException is printed and swallowed so that init returns normally. This includes
        // a ClassCastException when the application context is not an Application, since that cast
        // happens inside the try.
        try {
            TTNetInit.tryInitTTNet(context,
                    (Application) context.getApplicationContext(),
                    sApiProcessHook,
                    sMonitorProcessHook, null, true);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
