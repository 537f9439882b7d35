/*
 * Hands out a network client: a shared executor wrapping a CronetDelegate when isAvailable's
 * checks of the Availability hook, plugin installation and hasError flag all pass, otherwise a new
 * CronetClient. The executor retries any failed request on a new default client. Its fourth
 * counted failure sets hasError, so later getClient calls get the default client unless
 * bypassCheck is set.
 */
package com.bytedance.ttnet;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

import unnamed.CronetClient;
import unnamed.CronetDelegate;
import unnamed.CronetOptions;
import unnamed.HttpCall;
import unnamed.NetCallback;
import unnamed.ProcessUtils;
import unnamed.Request2;

public class CronetProvider {
    /**
     * Set through setAvailability before getClient; while null, isAvailable reports error 9 and
     * the default client is used.
     */
    private static volatile Availability availability;

    /**
     * Neither factory holds state; the fallback executor also reuses defaultFactory to retry
     * failed requests.
     */
    static final DefaultClientFactory defaultFactory = new DefaultClientFactory();
    static final CronetClientFactory cronetFactory = new CronetClientFactory();

    public static void setAvailability(Availability value) {
        availability = value;
    }

    /**
     * bypassCheck lets isAvailable ignore hasError, which recordFailure sets once the failure
     * threshold is passed.
     */
    static volatile boolean bypassCheck;
    static boolean hasError;
    static String errorMessage;

    public static boolean isAvailable() {
        if (availability == null) {
            CronetClient.reportError(9);
            return false;
        }

        if (!availability.isEnabled()) {
            return false;
        }

        // 组件安装检查
        if (!TTNetInit.getTTNetDepend().isCronetPluginInstalled()) {
            CronetClient.reportError(6);
            return false;
        }

        if (hasError && !bypassCheck) {
            CronetClient.reportError(7);
            CronetClient.reportError(errorMessage);
            return false;
        }

        return true;
    }

    /**
     * The url argument is not consulted; the choice rests only on isAvailable.
     */
    public static NetCallback getClient(String url) {
        if (isAvailable()) {
            return cronetFactory.createClient();
        } else {
            return defaultFactory.createClient();
        }
    }

    public interface Availability {
        boolean isEnabled();
    }

    /**
     * Returns the shared fallback executor; after the first call, the newly created delegate is
     * not used.
     */
    private static class CronetClientFactory extends DefaultClientFactory {
        @Override
        public NetCallback createClient() {
            Context context = TTNetInit.getTTNetDepend().getContext();
            return CronetFallbackExecutor.getInstance(CronetDelegate.create(context));
        }
    }

    private static class DefaultClientFactory {

        public NetCallback createClient() {
            Context context = TTNetInit.getTTNetDepend().getContext();

            CronetClient client = CronetClient.create(context);
            // 仅在主进程中配置
            if (ProcessUtils.isMainProcess(context)) {
                client.configure(CronetOptions.defaults());
            }
            return client;
        }
    }

    private static class CronetFallbackExecutor implements NetCallback {
        private static volatile CronetFallbackExecutor instance;

        /**
         * Double-checked locking on the volatile field creates one executor; only the first
         * caller's delegate is kept.
         */
        public static CronetFallbackExecutor getInstance(CronetDelegate delegate) {
            if (instance == null) {
                synchronized (CronetFallbackExecutor.class) {
                    if (instance == null) {
                        instance = new CronetFallbackExecutor(delegate);
                    }
                }
            }
            return instance;
        }

        private CronetDelegate delegate;
        private volatile int failureCount;

        private CronetFallbackExecutor(CronetDelegate delegate) {
            this.delegate = delegate;
        }

        /**
         * Malformed-URL errors, matched by type or by message text, are not counted, and neither
         * are failures while CronetStatus is disabled.
         */
        private void recordFailure(Throwable x) {
            // 忽略URL格式错误
            if (x instanceof MalformedURLException) return;
            if (x.getMessage() != null && x.getMessage().contains("MalformedURLException")) {
                return;
            }

            if (!com.bytedance.frameworks.baselib.network.http.cronet.CronetStatus.getInstance().isEnabled()) return;

            // 异常在4次以上，才触发Cronet不可用
            if (++failureCount > 3) {
                hasError = true;
                errorMessage = android.util.Log.getStackTraceString(x);
                if (errorMessage.length() > 256) {
                    errorMessage = errorMessage.substring(0, 256);
                }
            }
        }

        @Override
        public HttpCall execute(Request2 request) throws IOException {
            try {
                return delegate.execute(request);
            } catch (Throwable x) {
                recordFailure(x);
                TTNetInit.notifyColdStartFinish();
                return defaultFactory.createClient().execute(request);
            }
        }
    }
}
