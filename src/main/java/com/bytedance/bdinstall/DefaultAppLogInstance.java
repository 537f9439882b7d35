/*
 * Manages device registration for one app id. It holds the config, server and install header, and
 * runs every registration attempt on one named handler, so attempts never overlap. Each attempt
 * goes through register(), which asks the RegisterTask for one run, treats a changed header result
 * as new ids, publishes them to other processes and to listeners, reports the outcome, and
 * reschedules itself with the delay the task returns. updateState must run first; until it does,
 * task is null and every attempt returns false.
 */
package com.bytedance.bdinstall;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.InstallHeader;
import unnamed.ResultCallback2;
import unnamed.RetryPolicy;

/**
 * The install core of one app: holds the config and server, registers the device through
 * RegisterTask on the install looper (again after the register interval, sooner after failures),
 * keeps the ids the server hands out, shares them with the app's other processes and tells the
 * listeners; the ids also go into request urls and params.
 */
final class DefaultAppLogInstance implements InstallManager {
    /**
     * Process-wide registry from app id to the instance that last called updateState with that id;
     * a later instance replaces an earlier one.
     */
    private static final Map<String, DefaultAppLogInstance> byName = new ConcurrentHashMap<>();
    /**
     * Guarded by the synchronized watchLifecycle, so the callbacks are registered at most once per
     * process.
     */
    private static boolean lifecycleWatched;
    private final List<ResultListener> listeners = new CopyOnWriteArrayList<>();
    private final RetryPolicy tracker = new RetryPolicy.DefaultPolicy();
    private final Handler handler = ThreadHelper.getNamedHandler("bd_install_register");
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending periodic run.
     */
    private final Runnable registerRun = this::register;
    private volatile InstallConfig config;
    private volatile ServerConfig server;
    private volatile InstallHeader header;
    private volatile RegisterTask task;
    private volatile InstallResult current;
    private volatile StatReporter reporter;

    static InstallManager findByName(String name) {
        return byName.get(name);
    }

    @Override
    public void setCallback(InstallResult result) {
        // Stored before notifying, so a listener that calls getConfig from inside onResult sees
        // the new ids.
        current = result;
        for (ResultListener l : listeners) {
            l.onResult(result);
        }
    }

    @Override
    public void setListener(ResultListener listener) {
        listeners.add(listener);
        // A late listener receives the latest result at once and then every later one.
        if (current != null) {
            listener.onResult(current);
        }
    }

    @Override
    public void updateState(InstallConfig state, ServerConfig config) {
        this.config = state;
        this.server = config;
        byName.put(state.getAppId(), this);
        watchLifecycle(state.getContext());
        // Order matters here: the task is built from this header, and current is reset from it,
        // which drops any ids held before.
        header = new InstallHeader(state.getContext(), state, config);
        current = header.getInstallResult();
        task = new RegisterTask(state, header, config, InstallFacade.getActivityCallbacks());
    }

    /** The activity callbacks (resumed or not picks the register interval) are registered once. */
    private static synchronized void watchLifecycle(Context context) {
        // Requires the application context to be an Application; otherwise the flag stays false
        // and a later call may try again.
        if (!lifecycleWatched && context.getApplicationContext() instanceof android.app.Application) {
            lifecycleWatched = true;
            InstallFacade.registerLifecycleCallbacks((android.app.Application) context.getApplicationContext());
        }
    }

    @Override
    public void applyConfig(ExecutorConfig pools, String scope) {
        ThreadHelper.registerPools(scope, pools);
    }

    /** Whether a register reply carries a device id and an install id. */
    @Override
    public boolean isValidResponse(JSONObject reply) {
        // A null reply is invalid, and both ids must pass InstallUtils.hasNonZeroValue.
        return reply != null && InstallUtils.hasNonZeroValue(reply.optString("device_id"))
                && InstallUtils.hasNonZeroValue(reply.optString("install_id"));
    }

    @Override
    public void applyParams(Context context, Map<String, String> parameters, boolean includeCustomHeader,
            HeaderRequest headerInfo) {
        for (Map.Entry<String, String> e : idParams().entrySet()) {
            // Values the caller already set take precedence: an id param is added only when its
            // key is absent.
            if (!parameters.containsKey(e.getKey())) {
                parameters.put(e.getKey(), e.getValue());
            }
        }
    }

    @Override
    public String buildUrl(Context context, StringBuilder result, boolean encrypt, HeaderRequest headerInfo) {
        Uri.Builder b = Uri.parse(result.toString()).buildUpon();
        // Ids are appended even if the url already has those keys. The builder's contents are then
        // replaced with the new url, which is also returned.
        for (Map.Entry<String, String> e : idParams().entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue());
        }
        result.setLength(0);
        result.append(b.build().toString());
        return result.toString();
    }

    /**
     * Insertion order is device_id, iid, aid. The ids are left out while no result exists, and aid
     * is left out while no config is set.
     */
    private Map<String, String> idParams() {
        Map<String, String> p = new java.util.LinkedHashMap<>();
        InstallResult r = current;
        if (r != null) {
            p.put("device_id", r.deviceId);
            p.put("iid", r.installId);
        }
        if (config != null) {
            p.put("aid", config.getAppId());
        }
        return p;
    }

    @Override
    public void stop() {
        // Cancels only the pending periodic run; work already posted by scheduleTask or
        // requestRegister stays queued.
        handler.removeCallbacks(registerRun);
    }

    @Override
    public void clearState(ServerConfig config) {
        // Removes the stored ids and register time from the server config's preferences, then
        // clears the in-memory result; listeners are not told.
        config.getPreferences(this.config).edit().remove("device_id").remove("install_id").remove("ssid")
                .remove("register_time").apply();
        current = null;
    }

    @Override
    public void scheduleTask(Context context, ServerConfig config, long delayMs, final InstallCallback task) {
        // onFinish runs after every attempt, while onResult runs only when the attempt produced
        // new ids; a negative delay runs at once.
        handler.postDelayed(() -> {
            if (register()) {
                task.onResult(current);
            }
            task.onFinish();
        }, Math.max(0L, delayMs));
    }

    @Override
    public void scheduleTaskAt(Context context, ServerConfig config, long timeMillis, InstallCallback task) {
        // Converts an absolute wall-clock time into a delay, so a time already past runs
        // immediately.
        scheduleTask(context, config, timeMillis - System.currentTimeMillis(), task);
    }

    @Override
    public void requestRegister(boolean refresh, final JsonCallback callback) {
        handler.post(() -> {
            // The callback receives device_id, install_id and ssid only when this run produced new
            // ids; otherwise it is never called.
            if (register() && callback != null) {
                InstallResult r = current;
                try {
                    callback.onResult(new JSONObject().put("device_id", r.deviceId)
                            .put("install_id", r.installId).put("ssid", r.ssid));
                } catch (JSONException e) {
                    Logger2.error("register result", e);
                }
            }
        });
    }

    /** Hands the device token to the processes listening for it. */
    @Override
    public void storeString(Context context, String value) {
        SettingsStore.getInstance(context).put(config.getAppId(), "device_token", value);
    }

    @Override
    public void setReporter(StatReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onStateChanged(ServerConfig config) {
        // Rebuilds the header and task for the new server while keeping the same install config,
        // then queues an immediate run.
        updateState(this.config, config);
        handler.post(registerRun);
    }

    @Override
    public void requestRegisterListener(boolean refresh, final ResultListener listener) {
        handler.post(() -> {
            if (register()) {
                listener.onResult(current);
            }
        });
    }

    @Override
    public RetryPolicy getTracker() {
        return tracker;
    }

    /** No separate id store: the ids live in the server config's preferences. */
    @Override
    public InstallIdStore getStorage() {
        return null;
    }

    /** No loader: results come from the register server only. */
    @Override
    public ResultCallback2 getLoader() {
        return null;
    }

    @Override
    public InstallResult getConfig() {
        return current;
    }

    @Override
    public InstallConfig getConfigInfo() {
        return config;
    }

    @Override
    public String getSessionToken() {
        InstallResult r = current;
        return r == null ? null : r.ssid;
    }

    @Override
    public String getDeviceId() {
        InstallResult r = current;
        return r == null ? null : r.deviceId;
    }

    @Override
    public void initApp(android.app.Application application, String appId) {
        watchLifecycle(application);
    }

    @Override
    public void loadIds(final IdObserver observer) {
        // A one-slot array lets the listener below replace the previous result it compares
        // against.
        final InstallResult[] last = {current};
        observer.onIdLoaded(getDeviceId(), last[0] == null ? null : last[0].installId, getSessionToken());
        listeners.add(r -> {
            InstallResult o = last[0];
            last[0] = r;
            // Counts as changed when there was no previous result or when either id differs; a new
            // ssid alone does not. For example, the same did with iid moving from "5" to "6" gives
            // true.
            boolean changed = o == null || !r.deviceId.equals(o.deviceId) || !r.installId.equals(o.installId);
            observer.onRemoteIdGet(changed, o == null ? null : o.deviceId, r.deviceId, o == null ? null : o.installId,
                    r.installId, o == null ? null : o.ssid, r.ssid);
        });
    }

    /**
     * One run of the register task on the install looper; new ids are kept, shared and announced,
     * and the next run is scheduled.
     */
    private boolean register() {
        RegisterTask t = task;
        if (t == null) {
            return false;
        }
        // Results are compared by reference: a run succeeds only if the header now holds a
        // different result object, so a run that was not due, or that failed, returns false.
        InstallResult before = header.getInstallResult();
        long next = t.runOnce();
        InstallResult after = header.getInstallResult();
        boolean ok = after != null && after != before;
        if (ok) {
            try {
                // Published to the app's other processes as a JSON string under install_result,
                // which InstallSession bindings parse.
                SettingsStore.getInstance(config.getContext()).put(config.getAppId(), "install_result",
                        new JSONObject().put("device_id", after.deviceId).put("install_id", after.installId)
                                .put("ssid", after.ssid).toString());
            } catch (JSONException e) {
                Logger2.error("install result not shared", e);
            }
            setCallback(after);
        }
        if (reporter != null) {
            // Reported after every run, including one the task skipped as not yet due, which
            // counts as fail.
            reporter.reportEvent("register", config.getAppId(), ok ? "success" : "fail");
        }
        // Drops any pending run first, so at most one periodic run is queued; a negative delay
        // from the task stops rescheduling.
        handler.removeCallbacks(registerRun);
        if (next >= 0) {
            handler.postDelayed(registerRun, next);
        }
        return ok;
    }
}
