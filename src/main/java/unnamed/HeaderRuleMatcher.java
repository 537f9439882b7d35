/*
 * A static registry shared by every request in the process. Each of the two hooks sits in a
 * volatile field, and each call reads its hook once into a local, so a hook swapped during a call
 * is not seen half way. With no hook set, the forwarding calls do nothing or return their input
 * unchanged. Response rules sit in a copy-on-write list, so registrations may join while requests
 * iterate. Url-prefix header rules sit in an insertion-ordered map guarded by its own lock.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network stack's shared parameters: the app's common-parameter and monitor hooks (set by
 * {@code TTNetInit.tryInitTTNet}), the default timeouts, the rules checked on every response's
 * headers, and extra request headers by url prefix.
 */
public final class HeaderRuleMatcher {
    /**
     * Serves as both the read and the connect default: 15000 ms is 15 seconds.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 15000;
    private static volatile ApiHook<?> sApiHook;
    private static volatile MonitorHook<?> sMonitorHook;
    private static final List<Rule> sRules = new CopyOnWriteArrayList<>();
    private static final Map<String, Map<String, String>> sHeaderRules = new LinkedHashMap<>();

    private HeaderRuleMatcher() {
    }

    public interface ApiHook<T> {
        void handleApiError(String url, Throwable e, long requestTime, T tag);

        void handleApiOk(String url, long requestTime, T tag);

        String addCommonParams(String url, boolean post);

        void putCommonParams(Map<String, String> params, boolean post);

        Map<String, String> getCommonParamsByLevel(int level);

        String addRequestVertifyParams(String url, boolean encrypt, Object... args);

        void onTryInit();
    }

    public interface MonitorHook<T> {
        void monitorApiError(long duration, long startTime, String url, String traceCode, T tag, Throwable e);

        void monitorApiOk(long duration, long startTime, String url, String traceCode, T tag);
    }

    /** A check on a response's headers; a match fails the request. */
    public interface Rule {
        boolean matches(Map<String, List<String>> headers);
    }

    public static void setApiHook(ApiHook<?> hook) {
        sApiHook = hook;
    }

    public static void setMonitorHook(MonitorHook<?> hook) {
        sMonitorHook = hook;
    }

    public static String addCommonParams(String url, boolean post) {
        ApiHook<?> hook = sApiHook;
        // A null url comes back as null without calling the hook.
        return hook == null || url == null ? url : hook.addCommonParams(url, post);
    }

    public static void putCommonParams(Map<String, String> params, boolean post) {
        ApiHook<?> hook = sApiHook;
        if (hook != null && params != null) hook.putCommonParams(params, post);
    }

    public static int getDefaultReadTimeout() {
        return DEFAULT_TIMEOUT_MILLIS;
    }

    public static int getDefaultConnectTimeout() {
        return DEFAULT_TIMEOUT_MILLIS;
    }

    /**
     * Raw types let the Object tag reach a hook declared for any tag type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void reportTiming(long duration, long startTime, String url, String traceCode, Object tag) {
        MonitorHook hook = sMonitorHook;
        if (hook != null) hook.monitorApiOk(duration, startTime, url, traceCode, tag);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void reportError(long duration, long startTime, String url, String traceCode, Object tag, Throwable e) {
        MonitorHook hook = sMonitorHook;
        if (hook != null) hook.monitorApiError(duration, startTime, url, traceCode, tag, e);
    }

    public static void register(Rule rule) {
        if (rule != null) sRules.add(rule);
    }

    /** True when one of the registered rules matches these response headers. */
    public static boolean matchesAnyRule(Map<String, List<String>> responseHeaders) {
        // Iterates a snapshot, so a rule added during the scan is checked only from the next call
        // on; the first match stops the scan.
        for (Rule rule : sRules) {
            if (rule.matches(responseHeaders)) return true;
        }
        return false;
    }

    public static void addHeaderRule(String urlPrefix, Map<String, String> headers) {
        synchronized (sHeaderRules) {
            // The headers are copied, so later changes to the caller's map do not reach the rule.
            // A repeated prefix replaces its old headers but keeps its place in the order.
            sHeaderRules.put(urlPrefix, new LinkedHashMap<>(headers));
        }
    }

    /** The headers of every rule whose url prefix starts {@code url}; null when none applies. */
    public static Map<String, String> matchHeaders(String url, Map<String, List<String>> requestHeaders) {
        Map<String, String> result = null;
        synchronized (sHeaderRules) {
            for (Map.Entry<String, Map<String, String>> e : sHeaderRules.entrySet()) {
                // Every matching prefix contributes in insertion order. If a host prefix and a
                // longer path prefix added after it both match, the later rule wins on a shared
                // header name. A null url matches nothing.
                if (url != null && url.startsWith(e.getKey())) {
                    if (result == null) result = new LinkedHashMap<>();
                    result.putAll(e.getValue());
                }
            }
        }
        return result;
    }
}
