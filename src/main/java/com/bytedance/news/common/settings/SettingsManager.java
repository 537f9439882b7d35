/*
 * Acts as the static entry point for remote settings: it lazily resolves a SettingsConfig, hands
 * out typed settings objects and pulls new settings on the config's executor. A pull builds extra
 * URL parameters from the provider's device record and from either a pending sync model or stored
 * context info. It then checks the interval gates, sends the request, merges locally cached
 * overrides into the response, writes the result and notifies registered listeners. The static
 * fields are state shared across threads. getSettings and updateSettings first run
 * ensureInitialized, while patchSettings relies on config having been set by an earlier call.
 */
package com.bytedance.news.common.settings;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.news.common.settings.api.annotation.ILocalSettings;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.model.SettingsByteSyncModel;
import com.bytedance.news.common.settings.api.model.SettingsRecord;
import com.bytedance.news.common.settings.api.model.SettingsRequestModel;
import com.bytedance.news.common.settings.api.request.RequestV3Service;
import com.bytedance.news.common.settings.internal.AppContextHolder;
import com.bytedance.news.common.settings.internal.LocalSettingsManager;
import com.bytedance.news.common.settings.internal.SettingsCacheStore;
import com.bytedance.news.common.settings.internal.SettingsPullGate;
import com.bytedance.news.common.settings.internal.SettingsWriter;
import com.service.middleware.applog.ApplogService;
import com.service.middleware.applog.HeaderCustomCallback;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContextInfoStore;
import unnamed.ExposureManager;
import unnamed.Logger;
import unnamed.SettingsData;
import unnamed.SettingsResult;

public class SettingsManager {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each listener to whether it must run on the main thread; true makes notifyListeners
     * post the callback through mainHandler.
     */
    private static final ConcurrentHashMap<SettingsUpdateListener, Boolean> listeners = new ConcurrentHashMap<>();
    private static final SettingsWriter settingsWriter = new SettingsWriter();
    private static final LocalSettingsManager localSettingsManager = new LocalSettingsManager();
    /**
     * Set by setPendingSyncModel and consumed by the next pullSettings call that finds a provider
     * config, which turns it into pull_task parameters.
     */
    private static SettingsByteSyncModel pendingSyncModel = null;
    /**
     * Passed to the settings writer for the first request attempt and cleared once that attempt
     * finishes without throwing, whether or not it succeeded.
     */
    private static volatile boolean firstUpdate = true;
    /**
     * Fallback config source, consulted only when ServiceManager yields no provider config, and
     * nulled after that single use during initialization.
     */
    private static volatile ConfigSupplier configSupplier;
    private static volatile boolean initialized;
    public static long initTime;

    /**
     * Time the last request attempt returned; with initTime it forms the cutoff in
     * isSyncModelFresh.
     */
    public static long requestTime;
    private static volatile SettingsConfig config;

    /**
     * lastUpdateTime advances only on a successful result, lastRequestTime on every attempt, so a
     * failed request still waits minRequestInterval but not pullInterval.
     */
    private static long lastUpdateTime = 0;
    private static long lastRequestTime = 0;
    /**
     * True while a request is in flight; updateSettings drops calls that arrive meanwhile.
     */
    private static volatile boolean requesting = false;

    /**
     * ISettings is checked first, so a class implementing both interfaces goes through the
     * settings writer; any other class causes an IllegalArgumentException.
     */
    public static <T> T getSettings(Class<T> tClass) {
        ensureInitialized();
        if (ISettings.class.isAssignableFrom(tClass)) {
            return settingsWriter.createSettings(tClass, config, "");
        }

        if (ILocalSettings.class.isAssignableFrom(tClass)) {
            return localSettingsManager.getLocalSettings(tClass, config, "");
        }

        throw new IllegalArgumentException("tClass必须是ISettings或ILocalSettings的子类");
    }


    /**
     * Runs the pull on the config's executor and discards its result; callers learn of new values
     * only through listeners.
     */
    public static void updateSettings(final boolean force) {
        ensureInitialized();
        if (requesting) {
            return;
        }

        config.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                pullSettings(force);
            }
        });
    }

    private static SettingsResult pullSettings(boolean force) {
        SettingsResult result = null;


        boolean isMainProcess = true;
        StringBuilder extraSb = new StringBuilder();
        // Without a provider config, isMainProcess stays true and no extra parameters are built,
        // so the request goes out without them.
        SettingsConfigProvider provider =
                ServiceManager.getService(SettingsConfigProvider.class);
        if (provider != null && provider.getConfig() != null) {
            Logger logger;
            isMainProcess = provider.getConfig().isMainProcess();
            logger = provider.getConfig().getLogger();
            if (logger != null) {
                logger.d("SettingsManager", "isMainProcess = " + isMainProcess);
            }
            // version and createTime are added only when non-zero and the three string fields only
            // when non-empty, while device_platform, device_id and channel are always appended.
            SettingsRecord deviceInfo = provider.getConfig().getDeviceInfo();
            if (deviceInfo != null) {
                extraSb.append("&device_platform=").append(deviceInfo.value);
                if (deviceInfo.version != 0) {
                    extraSb.append("&aid=").append(deviceInfo.version);
                }

                if (deviceInfo.createTime != 0) {
                    extraSb.append("&iid=").append(deviceInfo.createTime);
                }

                extraSb.append("&device_id=").append(deviceInfo.expireTime);
                extraSb.append("&channel=").append(deviceInfo.name);

                if (!TextUtils.isEmpty(deviceInfo.defaultSetting)) {
                    extraSb.append("&caller_name=").append(deviceInfo.defaultSetting);
                }

                if (!TextUtils.isEmpty(deviceInfo.scope)) {
                    extraSb.append("&region=").append(deviceInfo.scope);
                }

                if (!TextUtils.isEmpty(deviceInfo.group)) {
                    extraSb.append("&language=").append(deviceInfo.group);
                }
            }

            // A pending sync model takes precedence over stored context info and is cleared here,
            // before the interval checks decide whether a request is sent.
            if (pendingSyncModel != null) {
                extraSb.append("&pull_task_data=").append(pendingSyncModel.taskData);
                extraSb.append("&pull_task_ids=").append(pendingSyncModel.taskId);
                pendingSyncModel = null;
            } else {
                String extraInfo = ContextInfoStore.getInstance(AppContextHolder.getContext()).getContextInfos();
                if (!TextUtils.isEmpty(extraInfo)) {
                    extraSb.append("&ctx_infos=").append(extraInfo);
                }

            }
        }

        if (isMainProcess) {
            long now = System.currentTimeMillis();
            // Unless forced, both gates must pass; with the defaults, a last update 30 minutes ago
            // skips the pull, and a last update two hours ago still skips it if the last request
            // was one minute ago.
            if ((force || now - lastUpdateTime > config.getPullInterval() && SettingsPullGate.shouldPull(config.getContext())) &&
                    (force || now - lastRequestTime > config.getMinRequestInterval())) {
                requesting = true;
                try {
                lastRequestTime = now;
                boolean newRequest = false;
                if (!TextUtils.isEmpty(extraSb)) {
                    newRequest = true;
                }

                SettingsRequestModel settingsRequestModel = null;
                // Parameters containing pull_task_data keep newRequest true, so only the V3
                // service is used with no legacy fallback; other parameters still travel in the
                // model, but on the normal path with isReturnCtxInfo set.
                if (newRequest) {
                    settingsRequestModel = new SettingsRequestModel();
                    settingsRequestModel.urlParams = extraSb.toString();
                    if (settingsRequestModel.urlParams.contains("pull_task_data")) {
                        settingsRequestModel.isReturnCtxInfo = false;
                    } else {
                        settingsRequestModel.isReturnCtxInfo = true;
                        newRequest = false;
                    }
                }

                RequestV3Service requestV3Service = config.getRequestV3Service();
                if (newRequest) {
                    if (requestV3Service != null) {
                        result = requestV3Service.requestV3(settingsRequestModel);
                    }
                } else {
                    // When no parameters were built the model is null here; a V3 service still
                    // takes precedence, and the legacy RequestService is the fallback.
                    if (requestV3Service != null) {//如果实现了RequestV3Service接口，优先走V3的请求
                        result = requestV3Service.requestV3(settingsRequestModel);
                    } else {
                        result = config.getRequestService().request();
                    }
                }

                // Only a successful result is merged, applied and allowed to advance
                // lastUpdateTime.
                if (result != null && result.success) {
                    applySettings(mergeLocalSettings(result));
                    lastUpdateTime = now;
                }

                requestTime = System.currentTimeMillis();
                } finally {
                    requesting = false;
                }
                if (firstUpdate) {
                    firstUpdate = false;
                }
            }
        } else {
            // A non-main process never sends a request; it logs an error and, in strict mode,
            // throws.
            if (provider != null && provider.getConfig() != null) {
                Logger logger;
                logger = provider.getConfig().getLogger();
                if (logger != null) {
                    logger.e("SettingsManager", "settings 请求不可以在非主进程请求，否则会出现子进程请求覆盖主进程的结果");
                    if (logger.isStrictMode()) {
                        throw new IllegalStateException("settings 请求不可以在非主进程请求，否则会出现子进程请求覆盖主进程的结果");
                    }
                }
            }
        }

        return result;
    }


    /**
     * 合并本地的settings
     */

    private static SettingsResult mergeLocalSettings(SettingsResult settingsResult) {
        // A result without data has nothing to merge and is returned untouched.
        if (settingsResult.data == null) {
            return settingsResult;
        }

        try {
            // Cached local values win over the server's; for example, cache {"a":1} and server
            // {"a":2,"b":3} give {"a":1,"b":3}, and a null server JSON is replaced by the cached
            // JSON.
            if (SettingsCacheStore.getInstance(AppContextHolder.getContext()).isEnabled()) {
                JSONObject cachedJson = SettingsCacheStore.getInstance(AppContextHolder.getContext()).getCachedJson();
                boolean isEmpty = true;
                JSONObject settingsJson = cachedJson;
                if (settingsResult.data.getSettingsJson() == null) {
                    isEmpty = cachedJson.length() <= 0;
                } else {
                    settingsJson = settingsResult.data.getSettingsJson();
                    Iterator<String> iterator = cachedJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = cachedJson.opt(key);
                        Object value2 = settingsJson.opt(key);
                        // Values are compared by their string form, so a number 1 and a string "1"
                        // count as equal and are left alone.
                        if (!TextUtils.equals(String.valueOf(value), String.valueOf(value2))) {
                            // 以下发本地的为准
                            settingsJson.put(key, value);
                            isEmpty = false;
                        }
                    }
                }

                // isEmpty means no cached value changed anything (or the cache was empty), so the
                // local cache is cleared; otherwise the data is rebuilt with its version and times
                // kept.
                if (isEmpty) {
                    SettingsCacheStore.getInstance(AppContextHolder.getContext()).clear();
                } else {
                    settingsResult.data = new SettingsData(settingsJson, settingsResult.data.getVersion(),
                            settingsResult.data.getCreateTime(), settingsResult.data.getExpireTime());
                }
            }
        } catch (Exception e) {
        }

        // Any exception during the merge is swallowed, and the result is returned as it stands at
        // that point.
        return settingsResult;

    }

    /**
     * Writes the data, updates vid info, stores the returned context and extra info for later
     * pulls, then notifies listeners with the settings read back from the cache store.
     */
    private static void applySettings(SettingsResult settingsResult) {
        if (settingsResult.data != null) {
            settingsWriter.write(settingsResult.data, config, firstUpdate);
        }

        try {
            if (settingsResult.vidInfo != null) {
                ExposureManager.getInstance(AppContextHolder.getContext()).updateVidInfo(settingsResult.vidInfo);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        ContextInfoStore.getInstance(AppContextHolder.getContext()).put(settingsResult.ctxInfo);
        ContextInfoStore.getInstance(AppContextHolder.getContext()).put(settingsResult.extraInfo);
        // Listeners get the stored settings under the config's tag rather than the raw response;
        // nothing is sent if that lookup returns null.
        final SettingsData settingsData = SettingsCacheStore.getInstance(AppContextHolder.getContext()).getSettings(config.getSettingsTag());

        if (settingsData != null) {
            notifyListeners(settingsData);
        }

    }

    /**
     * Listeners flagged false run synchronously on the calling thread, which for a pull is an
     * executor thread.
     */
    private static void notifyListeners(final SettingsData settingsData) {
        for (final Map.Entry<SettingsUpdateListener, Boolean> entry : listeners.entrySet()) {
            if (entry == null) {
                continue;
            }

            if (entry.getValue()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        entry.getKey().onSettingsUpdated(settingsData);
                    }
                });
            } else {
                entry.getKey().onSettingsUpdated(settingsData);
            }
        }
    }


    /**
     * Overwrites only keys the stored settings already have; stored {"a":1} patched with
     * {"a":2,"b":3} becomes {"a":2}. config must already be set by an earlier initializing call.
     */
    public static void patchSettings(JSONObject jsonObject) {
        SettingsData settingsData = SettingsCacheStore.getInstance(AppContextHolder.getContext()).getSettings(config.getSettingsTag());
        if (settingsData != null) {
            JSONObject settingsJson = settingsData.getSettingsJson();
            if (settingsJson != null) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (settingsJson.has(key)) {
                        try {
                            settingsJson.put(key, jsonObject.opt(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            settingsWriter.write(settingsData, config, false);
            notifyListeners(settingsData);
        }
    }

    /**
     * Uses double-checked locking on the volatile initialized flag so that only one thread
     * resolves the config.
     */
    private static void ensureInitialized() {
        if (!initialized) {
            synchronized (SettingsManager.class) {
                if (!initialized) {
                    SettingsConfigProvider provider =
                            ServiceManager.getService(SettingsConfigProvider.class);

                    SettingsConfig rightConfig = provider != null ?
                            provider.getConfig() : null;
                    // The provider's config wins; configSupplier is read once and dropped whether
                    // or not it produced a config.
                    if (rightConfig == null) {
                        //没有provider时使用configSupplier
                        rightConfig = configSupplier != null ? configSupplier.getConfig() : null;
                        configSupplier = null;
                    }

                    if (rightConfig != null) {
                        String userId = "";
                        rightConfig.setSettingsTag(userId);
                        AppContextHolder.init(rightConfig.getContext());
                        ExposureManager.setAutoTestReporter(rightConfig.getErrorHandler());
                        SettingsManager.config = rightConfig;
                        ExposureManager.setSettingsMonitor(rightConfig);
                        ExposureManager.setExposureEnabled(rightConfig.isFirstLaunch());
                        ExposureManager.setAutoTestReporter(rightConfig.getErrorHandler());
                        ExposureManager.setStartTime(System.currentTimeMillis());
                        ApplogService applogService = ServiceManager.getService(ApplogService.class);
                        if (applogService != null) {
                            applogService.registerHeaderCustomCallback(new HeaderCustomCallback() {
                            });
                        }
                        // Set only after config and the ExposureManager setup are done, so threads
                        // that skip the lock see a ready config.
                        initialized = true;
                        initTime = System.currentTimeMillis();

                    }
                }
            }
        }

        // If no source produced a config, initialized stays false and this throws; later calls
        // repeat the lookup.
        if (config == null) {
            throw new IllegalStateException("SettingsManager尚未被配置");
        }
    }

    /**
     * A model is stale if it predates the later of initTime and requestTime; with initTime 1000
     * and requestTime 5000, a timeStamp of 4000 returns false.
     */
    public static boolean isSyncModelFresh(SettingsByteSyncModel settingsByteSyncModel) {
        if (settingsByteSyncModel.timeStamp < Math.max(initTime, requestTime)) {
            Log.e("SettingsManager", "settingsByteSyncModel.timeStamp = " + settingsByteSyncModel.timeStamp + " initTime = " + initTime + " requestTime = " + requestTime);
            return false;
        }
        return true;
    }


    /**
     * The model waits until the next pullSettings call that finds a provider config, which sends
     * it as pull_task parameters.
     */
    public static void setPendingSyncModel(SettingsByteSyncModel pendingSyncModel) {
        SettingsManager.pendingSyncModel = pendingSyncModel;
    }

}
