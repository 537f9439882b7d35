/*
 * Holds the account SDK's process-wide settings in static volatile fields, read through one shared
 * instance: the bridge host, the poll timeout config and the supplier that gates login history.
 * Most getters read through the bridge host, so setBridgeHost must run first; only getAccountApi
 * checks for it and returns null.
 */
package unnamed;

import android.content.Context;

import com.bytedance.sdk.account.ApiClient;
import com.ss.android.AppConfig;
import com.ss.android.TimeoutConfig;
import com.ss.android.token.TokenManager;

import java.util.function.BooleanSupplier;

/**
 * The account SDK's settings: the host app's bridge (context, network client, session callback,
 * flags), the account poll interval and the switch that lets login history be kept.
 */
public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private static volatile AppConfig bridgeHost;
    private static volatile TimeoutConfig pollConfig;
    /**
     * Set by the app; isEnabled reads it on each call, so a change takes effect on the next check.
     */
    private static volatile BooleanSupplier enabledSupplier;
    private static volatile Logger logger;

    public interface Logger {
        void println(int priority, String category, String message);
    }

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the bridge, hands the token SDK its passport service and sets up the bridge's platform
     * handler (the captcha).
     */
    public static void setBridgeHost(AppConfig host) {
        // Set before the setup calls below, which take the context and settings from this same
        // host.
        bridgeHost = host;
        TokenManager.setTokenService(new AccountTokenService(host.getContext()));
        PlatformAuthManager.getInstance().setPlatform(host.getSettings());
        PlatformAuthManager.getInstance().isAuthorized();
    }

    public static void setTimeoutConfig(TimeoutConfig config) {
        pollConfig = config;
    }

    public static TimeoutConfig getPollConfig() {
        return pollConfig;
    }

    public static void setEnabledSupplier(BooleanSupplier supplier) {
        enabledSupplier = supplier;
    }

    public static Logger getLogger() {
        return logger;
    }

    public Context getContext() {
        return bridgeHost.getContext();
    }

    public ApiClient getAccountApi() {
        return bridgeHost == null ? null : bridgeHost.getAccountClient();
    }

    public SessionCallback getSessionCallback() {
        return bridgeHost.getMonitor();
    }

    public boolean isDebug() {
        return bridgeHost.isDebug();
    }

    public boolean isMultiLoginEnabled() {
        return bridgeHost.isLoginEnabled();
    }

    /** Whether login history may be saved; off unless the app's supplier says so. */
    public boolean isEnabled() {
        // A missing supplier counts as off, so history stays unsaved until the app sets one that
        // returns true.
        return enabledSupplier != null && enabledSupplier.getAsBoolean();
    }
}
